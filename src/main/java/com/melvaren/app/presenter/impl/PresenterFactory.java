/*
 * Builds presenter objects for views. When constructed, it scans the application's class loader
 * for classes that are BasePresenter subtypes and keeps them in a list. newPresenter later takes
 * from that list the first class assignable to the requested presenter type and calls that class's
 * first public constructor with the view. The scan reads the loader's dex elements through
 * reflection on internal fields, found by walking each object's class hierarchy, and walks
 * class-path directories and jars instead when the dex scan collects nothing. If reflection yields
 * no instance and the build is not the dev flavor, a long hand-written chain matches the view's
 * type and the requested interface's name and constructs the presenter directly, with table
 * presenters handled by a second method. The constructor must finish before any lookup, because
 * the class list it fills is the only state the scan and the lookups share.
 */
package com.melvaren.app.presenter.impl;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import com.melvaren.app.callback.AccountView;
import com.melvaren.app.callback.BaseView;
import com.melvaren.app.callback.BalanceView;
import com.melvaren.app.callback.BluetoothDeviceView;
import com.melvaren.app.callback.BookDetailView;
import com.melvaren.app.callback.BookEditView;
import com.melvaren.app.callback.BookInfoView;
import com.melvaren.app.callback.BookMemberEditView;
import com.melvaren.app.callback.BookMemberListView;
import com.melvaren.app.callback.BookMemberView;
import com.melvaren.app.callback.CashRegisterView;
import com.melvaren.app.callback.ContactsBalanceView;
import com.melvaren.app.callback.ContactSearchView;
import com.melvaren.app.callback.ContactsPickerView;
import com.melvaren.app.callback.ContactsSelectView;
import com.melvaren.app.callback.ContactsView;
import com.melvaren.app.callback.CounterView;
import com.melvaren.app.callback.CustomReportSummaryView;
import com.melvaren.app.callback.CustomReportView;
import com.melvaren.app.callback.DialogView;
import com.melvaren.app.callback.ErrorView;
import com.melvaren.app.callback.FileOperationView;
import com.melvaren.app.callback.FormFieldView;
import com.melvaren.app.callback.IconView;
import com.melvaren.app.callback.InventoryReportView;
import com.melvaren.app.callback.InventoryView;
import com.melvaren.app.callback.ManageInfoView;
import com.melvaren.app.callback.ManifestEditView;
import com.melvaren.app.callback.ManifestListView;
import com.melvaren.app.callback.ManifestOpView;
import com.melvaren.app.callback.ManifestServiceView;
import com.melvaren.app.callback.MapView;
import com.melvaren.app.callback.NoticeView;
import com.melvaren.app.callback.OperationResultView;
import com.melvaren.app.callback.ProductSelectView;
import com.melvaren.app.callback.ProgressView;
import com.melvaren.app.callback.ResultNotifyView;
import com.melvaren.app.callback.SaveResultView;
import com.melvaren.app.callback.ServerWindowView;
import com.melvaren.app.callback.SyncSettingView;
import com.melvaren.app.callback.TextInputView;
import com.melvaren.app.callback.ToastView;
import com.melvaren.app.callback.TransactionListView;
import com.melvaren.app.callback.TransactionSummaryView;
import com.melvaren.app.callback.UnitView;
import com.melvaren.app.callback.UserInfoView;
import com.melvaren.app.callback.WarehouseView;
import com.melvaren.app.callback.AppInfoView;
import com.melvaren.app.callback.UpdateResultView;
import com.melvaren.app.callback.accountbook.AccountBookView;
import com.melvaren.app.callback.accountbook.ChooseStoreView;
import com.melvaren.app.callback.accountbook.ClearDataView;
import com.melvaren.app.callback.accountbook.CreateAccountBookView;
import com.melvaren.app.callback.accountbook.DeleteAccountBookView;
import com.melvaren.app.callback.assemblingmanifest.AssemblingView;
import com.melvaren.app.callback.bookmember.BookMemberDetailView;
import com.melvaren.app.callback.bossmaininfo.BossMainInfoView;
import com.melvaren.app.callback.countmanifest.CountManifestView;
import com.melvaren.app.callback.countmanifest.CreateCountView;
import com.melvaren.app.callback.dismountingmanifest.DismountingView;
import com.melvaren.app.callback.guidepage.AccountBookLoader;
import com.melvaren.app.callback.guidepage.ChooseTypeView;
import com.melvaren.app.callback.guidepage.StoreInfoView;
import com.melvaren.app.callback.presenter.CopyEditManifestView;
import com.melvaren.app.callback.presenter.ManifestView;
import com.melvaren.app.callback.presenter.PreInsertManifestView;
import com.melvaren.app.callback.pay.CreditPayView;
import com.melvaren.app.callback.pay.MsPayView;
import com.melvaren.app.callback.pay.OnlinePayWayView;
import com.melvaren.app.callback.pay.PayCashView;
import com.melvaren.app.callback.pay.PayStoredCardView;
import com.melvaren.app.callback.pay.ThirdPartyPayView;
import com.melvaren.app.callback.pay.WxPayView;
import com.melvaren.app.callback.product.BeginningInventoryView;
import com.melvaren.app.callback.product.CuisineSoldOutView;
import com.melvaren.app.callback.product.ProductBomView;
import com.melvaren.app.callback.product.ProductListPresenterView;
import com.melvaren.app.callback.product.ProductView;
import com.melvaren.app.callback.member.MemberConfigView;
import com.melvaren.app.callback.member.MessageView;
import com.melvaren.app.callback.role.RoleView;
import com.melvaren.app.callback.setting.InputTextView;
import com.melvaren.app.callback.setting.ToggleView;
import com.melvaren.app.callback.sku.SkuMapView;
import com.melvaren.app.callback.sku.SkuTypeView;
import com.melvaren.app.callback.sku.SkuValueListView;
import com.melvaren.app.callback.sku.SkuValueView;
import com.melvaren.app.callback.sku.SkuView;
import com.melvaren.app.callback.storedcard.CardActionView;
import com.melvaren.app.callback.storedcard.CardDiscountListView;
import com.melvaren.app.callback.storedcard.CardDiscountView;
import com.melvaren.app.callback.storedcard.CardManifestView;
import com.melvaren.app.callback.storedcard.ContactBalanceView;
import com.melvaren.app.callback.storedcard.StoredValueView;
import com.melvaren.app.callback.takeout.DishesView;
import com.melvaren.app.callback.takeout.OptionView;
import com.melvaren.app.callback.takeout.OrderListView;
import com.melvaren.app.callback.takeout.TakeoutBaseView;
import com.melvaren.app.callback.takeout.TakeoutBindView;
import com.melvaren.app.callback.takeout.TakeoutStateView;
import com.melvaren.app.callback.turnover.TurnOverView;
import com.melvaren.app.helper.BuildFlavorConfig;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.IAccountDetailPresenter;
import com.melvaren.app.presenter.IAccountListPresenter;
import com.melvaren.app.presenter.IAnalysisInventoryPresenter;
import com.melvaren.app.presenter.IAppPresenter;
import com.melvaren.app.presenter.IAuthorizePresenter;
import com.melvaren.app.presenter.IBluetoothPrinterPresenter;
import com.melvaren.app.presenter.IBookInfoPresenter;
import com.melvaren.app.presenter.IBookMemberPresenter;
import com.melvaren.app.presenter.IBookSettingsPresenter;
import com.melvaren.app.presenter.ICashRegisterPresenter;
import com.melvaren.app.presenter.ICheckUserPasswordPresenter;
import com.melvaren.app.presenter.ICheckoutPresenter;
import com.melvaren.app.presenter.IChooseProductPresenter;
import com.melvaren.app.presenter.IContactPresenter;
import com.melvaren.app.presenter.IContactsEditorPresenter;
import com.melvaren.app.presenter.IContactsListPresenter;
import com.melvaren.app.presenter.ICopyEditManifestPresenter;
import com.melvaren.app.presenter.ICustomAnalysisDetailPresenter;
import com.melvaren.app.presenter.ICustomAnalysisPresenter;
import com.melvaren.app.presenter.IEditPresenter;
import com.melvaren.app.presenter.IExpenseIncomePresenter;
import com.melvaren.app.presenter.IInventoryPresenter;
import com.melvaren.app.presenter.IInviteBookMemberPresenter;
import com.melvaren.app.presenter.IJoinAccountBySmsPresenter;
import com.melvaren.app.presenter.ILocationPresenter;
import com.melvaren.app.presenter.ILoginPresenter;
import com.melvaren.app.presenter.ILogoutPresenter;
import com.melvaren.app.presenter.IMMRSrvWindowPresenter;
import com.melvaren.app.presenter.IMainInfoPresenter;
import com.melvaren.app.presenter.IManagerInfoPresenter;
import com.melvaren.app.presenter.IManifestDetailPresenter;
import com.melvaren.app.presenter.IManifestOpPresenter;
import com.melvaren.app.presenter.IManifestPresenter;
import com.melvaren.app.presenter.IMemberManagePresenter;
import com.melvaren.app.presenter.IPhoneContactsPresenter;
import com.melvaren.app.presenter.IPhoneListsPresenter;
import com.melvaren.app.presenter.IPhotoPresenter;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.IPresenterFactory;
import com.melvaren.app.presenter.IProductImportPresenter;
import com.melvaren.app.presenter.IPurchaseShipmentPresenter;
import com.melvaren.app.presenter.IQuitStorePresenter;
import com.melvaren.app.presenter.IRelationshipPresenter;
import com.melvaren.app.presenter.IServicePresenter;
import com.melvaren.app.presenter.ISettingPresenter;
import com.melvaren.app.presenter.ISettlementPresenter;
import com.melvaren.app.presenter.ISplashPresenter;
import com.melvaren.app.presenter.IStashManifestPresenter;
import com.melvaren.app.presenter.IStoreBgPresenter;
import com.melvaren.app.presenter.IStoredCardRechargeRefundPresenter;
import com.melvaren.app.presenter.ISyncPresenter;
import com.melvaren.app.presenter.IUnitPresenter;
import com.melvaren.app.presenter.IUserPresenter;
import com.melvaren.app.presenter.IWareHousePresenter;
import com.melvaren.app.presenter.accountbook.IAccountBookPresenter;
import com.melvaren.app.presenter.accountbook.IChooseStorePresenter;
import com.melvaren.app.presenter.accountbook.IClearDataPresenter;
import com.melvaren.app.presenter.accountbook.ICreateAccountBookPresenter;
import com.melvaren.app.presenter.accountbook.IDeleteAccountBookPresenter;
import com.melvaren.app.presenter.assemblingmannifest.IAssemblingPresenter;
import com.melvaren.app.presenter.bookmember.IBookMemberDetailPresenter;
import com.melvaren.app.presenter.bossmaininfo.IBossMainInfoPresenter;
import com.melvaren.app.presenter.countmanifest.ICountManifestPresenter;
import com.melvaren.app.presenter.countmanifest.ICreateCountPresenter;
import com.melvaren.app.presenter.dismountingmanifest.IDismountingPresenter;
import com.melvaren.app.presenter.guidepage.IChooseTypePresenter;
import com.melvaren.app.presenter.guidepage.IGuidePresenter;
import com.melvaren.app.presenter.guidepage.IStoreInfoPresenter;
import com.melvaren.app.presenter.impl.accountbook.AccountBookPresenter;
import com.melvaren.app.presenter.impl.accountbook.ChooseStorePresenter;
import com.melvaren.app.presenter.impl.accountbook.ClearDataPresenter;
import com.melvaren.app.presenter.impl.accountbook.CreateAccountBookPresenter;
import com.melvaren.app.presenter.impl.accountbook.DeleteAccountBookPresenter;
import com.melvaren.app.presenter.impl.assemblingmanifest.AssemblingPresenter;
import com.melvaren.app.presenter.impl.bookmember.BookMemberDetailPresenter;
import com.melvaren.app.presenter.impl.bossmaininfo.BossMainInfoPresenter;
import com.melvaren.app.presenter.impl.countmanifest.CountManifestPresenter;
import com.melvaren.app.presenter.impl.countmanifest.CreateCountPresenter;
import com.melvaren.app.presenter.impl.dismountingmanifest.DismountingPresenter;
import com.melvaren.app.presenter.impl.guidepage.ChooseTypePresenter;
import com.melvaren.app.presenter.impl.guidepage.StoreInfoPresenter;
import com.melvaren.app.presenter.impl.manifest.PreInsertManifestPresenter;
import com.melvaren.app.presenter.impl.pay.CreditPayPresenter;
import com.melvaren.app.presenter.impl.pay.MsPayPresenter;
import com.melvaren.app.presenter.impl.pay.OnlinePayWayPresenter;
import com.melvaren.app.presenter.impl.pay.PayCashPresenter;
import com.melvaren.app.presenter.impl.pay.PayStoredCardPresenter;
import com.melvaren.app.presenter.impl.pay.ThirdPartyPayPresenter;
import com.melvaren.app.presenter.impl.pay.WxPayPresenter;
import com.melvaren.app.presenter.impl.pos.CashRegisterPresenter;
import com.melvaren.app.presenter.impl.product.BeginningInventoryPresenter;
import com.melvaren.app.presenter.impl.product.CuisineSoldOutPresenter;
import com.melvaren.app.presenter.impl.product.ProductBomPresenter;
import com.melvaren.app.presenter.impl.product.ProductListPresenter;
import com.melvaren.app.presenter.impl.product.ProductPresenter;
import com.melvaren.app.presenter.impl.register.MemberConfigPresenter;
import com.melvaren.app.presenter.impl.register.RegisterPresenter;
import com.melvaren.app.presenter.impl.role.RolePresenter;
import com.melvaren.app.presenter.impl.settings.FeedbackPresenter;
import com.melvaren.app.presenter.impl.settings.ScanPortPresenter;
import com.melvaren.app.presenter.impl.sku.ProductSkuBeanPresenter;
import com.melvaren.app.presenter.impl.sku.ProductSkuPresenter;
import com.melvaren.app.presenter.impl.sku.SkuEditPresenter;
import com.melvaren.app.presenter.impl.sku.SkuTypePresenter;
import com.melvaren.app.presenter.impl.sku.SkuValuePresenter;
import com.melvaren.app.presenter.impl.storedcard.AccountStoredCardPresenter;
import com.melvaren.app.presenter.impl.storedcard.CardBalancePresenter;
import com.melvaren.app.presenter.impl.storedcard.CardDiscountPresenter;
import com.melvaren.app.presenter.impl.storedcard.CardManifestPresenter;
import com.melvaren.app.presenter.impl.storedcard.StoredCardDiscountPresenter;
import com.melvaren.app.presenter.impl.storedcard.StoredCardRechargeRefundPresenter;
import com.melvaren.app.presenter.impl.table.DiningTablePresenter;
import com.melvaren.app.presenter.impl.table.TableQueryPresenter;
import com.melvaren.app.presenter.impl.table.TableRegionPresenter;
import com.melvaren.app.presenter.impl.table.TableTypePresenter;
import com.melvaren.app.presenter.impl.table.TableUsagePresenter;
import com.melvaren.app.presenter.impl.takeout.BookPresenter;
import com.melvaren.app.presenter.impl.takeout.DishPresenter;
import com.melvaren.app.presenter.impl.takeout.OrderPresenter;
import com.melvaren.app.presenter.impl.takeout.TakeoutBindPresenter;
import com.melvaren.app.presenter.impl.takeout.TakeoutCategoryPresenter;
import com.melvaren.app.presenter.impl.takeout.XiaoMiPushPresenter;
import com.melvaren.app.presenter.impl.turnover.TurnOverPresenter;
import com.melvaren.app.presenter.impl.warehouse.WareHousePresenter;
import com.melvaren.app.presenter.manifest.IPreInsertManifestPresenter;
import com.melvaren.app.presenter.pay.ICreditPayPresenter;
import com.melvaren.app.presenter.pay.IMsPayPresenter;
import com.melvaren.app.presenter.pay.IOnlinePayWayPresenter;
import com.melvaren.app.presenter.pay.IPayCashPresenter;
import com.melvaren.app.presenter.pay.IPayStoredCardPresenter;
import com.melvaren.app.presenter.pay.IThirdPartyPayPresenter;
import com.melvaren.app.presenter.pay.IWxPayPresenter;
import com.melvaren.app.presenter.product.IBeginningInventoryPresenter;
import com.melvaren.app.presenter.product.ICuisineSoldOutPresenter;
import com.melvaren.app.presenter.product.IProductBomPresenter;
import com.melvaren.app.presenter.product.IProductListPresenter;
import com.melvaren.app.presenter.product.IProductPresenter;
import com.melvaren.app.presenter.register.IMemberConfigPresenter;
import com.melvaren.app.presenter.register.IRegisterPresenter;
import com.melvaren.app.presenter.role.IRolePresenter;
import com.melvaren.app.presenter.settings.IFeedbackPresenter;
import com.melvaren.app.presenter.settings.IScanPortPresenter;
import com.melvaren.app.presenter.sku.IProductSkuBeanPresenter;
import com.melvaren.app.presenter.sku.IProductSkuPresenter;
import com.melvaren.app.presenter.sku.ISkuEditPresenter;
import com.melvaren.app.presenter.sku.ISkuTypePresenter;
import com.melvaren.app.presenter.sku.ISkuValuePresenter;
import com.melvaren.app.presenter.storagecard.IAccountStoredCardPresenter;
import com.melvaren.app.presenter.storagecard.ICardBalancePresenter;
import com.melvaren.app.presenter.storagecard.ICardDiscountPresenter;
import com.melvaren.app.presenter.storagecard.ICardManifestPresenter;
import com.melvaren.app.presenter.storagecard.IStoredCardDiscountPresenter;
import com.melvaren.app.presenter.table.IDiningTablePresenter;
import com.melvaren.app.presenter.table.ITableQueryPresenter;
import com.melvaren.app.presenter.table.ITableRegionPresenter;
import com.melvaren.app.presenter.table.ITableTypePresenter;
import com.melvaren.app.presenter.table.ITableUsagePresenter;
import com.melvaren.app.presenter.takeout.IBookPresenter;
import com.melvaren.app.presenter.takeout.IDishPresenter;
import com.melvaren.app.presenter.takeout.IOrderPresenter;
import com.melvaren.app.presenter.takeout.ITakeoutBindPresenter;
import com.melvaren.app.presenter.takeout.ITakeoutCategoryPresenter;
import com.melvaren.app.presenter.takeout.IXiaoMiPushPresenter;
import com.melvaren.app.presenter.turnover.ITurnOverPresenter;
import com.tencent.bugly.crashreport.CrashReport;

import dalvik.system.DexFile;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 获取 Presenter 的工厂
 *
 * 从 ClassLoader 的 dexElements 中找出 BasePresenter 包下的实现类
 */
public class PresenterFactory implements IPresenterFactory {

    /**
     * Tag for every Log.e call in this class, so dex scan failures, class-path scan failures and
     * reflective construction failures all appear under one name in the log.
     */
    private static final String TAG = "PresenterFactory";

    /**
     * Holds every class the scan found whose type is assignable to BasePresenter, in the order the
     * scan met them. The list is filled only during construction, either directly or through
     * scanClassPath, and is only read afterwards by reflectPresenter, where this order decides
     * which implementation wins when several fit one interface. BasePresenter itself is added too
     * if the scan meets it, because isAssignableFrom is true for a type checked against itself.
     */
    private List<Class> mImplClassList;

    /**
     * Runs the whole scan eagerly, so building the factory loads every class whose name contains
     * the presenter package before any presenter is requested. Only the application context's
     * class loader is inspected. A failure at any step is reported and logged, and the list keeps
     * whatever was added before the failure.
     */
    public PresenterFactory(Context context) {
        // Created before the try so that the emptiness check after the catch always has a list to
        // test, even when reflection fails on the very first field lookup.
        mImplClassList = new ArrayList<>();

        // Takes the loader from the application context rather than from the given context, so the
        // loader that is scanned does not depend on which component's context was passed in.
        ClassLoader classLoader = context.getApplicationContext().getClassLoader();
        // Tracks the name of the dex entry currently being examined, so the log line in the catch
        // can name the class whose loading or subtype check threw. It stays empty if the failure
        // happens before any dex entry is read, for example when pathList cannot be found.
        String implClassName = "";

        try {

            // 获取变量 pathList，通过反射
            Field pathListField = findField(classLoader, "pathList");
            // Reads the loader's internal path list object. findField also searches superclasses,
            // because the field need not be declared on the loader's runtime class itself. A
            // loader without such a field makes findField throw NoSuchFieldException, which the
            // catch below handles; the list then stays empty and the class-path fallback runs.
            Object dexPathList = pathListField.get(classLoader);

            // 获取数组 dexElements，通过反射
            Field dexElementsField = findField(dexPathList, "dexElements");
            // Each element of this array stands for one entry of the loader's path. Elements are
            // processed in array order, and the classes inside each are added in entry order,
            // which together give mImplClassList its order.
            Object[] dexElements = (Object[]) dexElementsField.get(dexPathList);

            // For each element the dexFile field is looked up again with findField, since the
            // lookup is done against that element's own class hierarchy.
            for (Object dexElement : dexElements) {
                Field dexFileField = findField(dexElement, "dexFile");
                // An element without a dex file is skipped. The try wraps the whole loop, so an
                // element whose dex file cannot be read ends the scan of every element after it.
                DexFile dexFile = (DexFile) dexFileField.get(dexElement);
                if (dexFile == null) {
                    continue;
                }

                // entries() enumerates the dotted names of every class in this dex file, not only
                // the presenter classes, so the package test below is what keeps unrelated classes
                // from being loaded.
                Enumeration<String> classNameEnumeration = dexFile.entries();
                // Evaluated once per element but always the same value: the package of
                // BasePresenter, which is com.melvaren.app.presenter given the import above.
                String basePresentPackageName = BasePresenter.class.getPackage().getName();

                // 遍历 dex 中的所有类
                while (classNameEnumeration.hasMoreElements()) {
                    // implClassName is updated before any loading, so whichever call below throws,
                    // the catch logs the entry that was being handled at that moment.
                    String className = classNameEnumeration.nextElement();
                    implClassName = className;

                    // 判断是否在 BasePresenter 所在的包中
                    if (className.contains(basePresentPackageName)) {

                        // The package test above is a substring test, not a prefix test, so it
                        // also accepts every subpackage and nested classes whose names contain a
                        // dollar sign. For com.melvaren.app.presenter.impl.pay.WxPayPresenter the
                        // substring is found and the class is loaded. A class from
                        // com.melvaren.app.callback does not contain it and is skipped without
                        // being loaded.
                        Class baseClass = BasePresenter.class;
                        // Loading is done only for names that passed the package test. Errors
                        // raised while loading or linking a class are Error subclasses, which is
                        // why the catch below takes Error as well as Exception.
                        Class implClass = dexFile.loadClass(className, classLoader);

                        // isAssignableFrom checks only the type relation, so abstract types are
                        // kept as well as concrete ones. reflectPresenter later copes with types
                        // it cannot instantiate by catching the failure and trying the next class.
                        if (baseClass.isAssignableFrom(implClass)) {
                            // 如果是继承了 BasePresenter 的类
                            mImplClassList.add(implClass);
                        }
                    }
                }
            }

        } catch (Exception | Error e) {
            // Reports the caught throwable to the crash reporter without crashing the app, then
            // logs it together with the class name being handled. The factory stays usable with
            // whatever classes were collected before the throw.
            CrashReport.postCatchedException(e);
            Log.e(TAG, "PresenterFactory init fail. class = " + implClassName + " Exception: " + e.getMessage());
        }

        // The fallback runs only when nothing at all was collected, for example when no pathList
        // field exists on a loader that is not dex-based, or when the first element already
        // failed. A partially successful dex scan is kept as is, and the class path is then not
        // searched.
        if (mImplClassList.isEmpty()) {
            // 不是 dex 的 ClassLoader (没有 dexElements) 时, 从类路径上 BasePresenter 包所在的目录或 jar 中找出实现类
            scanClassPath(classLoader);
        }
    }

    /**
     * 从类路径 (目录或 jar) 中找出 BasePresenter 包下继承了 BasePresenter 的类
     */
    private void scanClassPath(ClassLoader classLoader) {
        // Resource lookups use slash-separated paths, so com.melvaren.app.presenter becomes
        // com/melvaren/app/presenter, naming the package directory in any directory or jar root.
        String packagePath = BasePresenter.class.getPackage().getName().replace('.', '/');
        try {
            // Returns one URL for each class-path root that contains the package directory, so a
            // package split across several directories or jars is visited root by root in the
            // loader's order. If no root has it, the enumeration is empty and the list stays
            // empty.
            Enumeration<URL> roots = classLoader.getResources(packagePath);
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                // A fresh name list for each root, so the names from one root are loaded and
                // checked right after they are gathered and before the next root is visited.
                List<String> classNames = new ArrayList<>();
                // A root whose protocol is neither file nor jar contributes no names, and the loop
                // over names below does nothing for it.
                if ("file".equals(root.getProtocol())) {
                    // toURI turns the file URL into a File for the package directory.
                    // collectClassNames starts from the package's dotted name, so every name it
                    // builds is fully qualified.
                    File dir = new File(root.toURI());
                    collectClassNames(dir, BasePresenter.class.getPackage().getName(), classNames);
                } else if ("jar".equals(root.getProtocol())) {
                    // For a jar URL the connection exposes the whole jar, and its entries cover
                    // every file in it. The prefix test below narrows them to the package and its
                    // subpackages.
                    JarFile jarFile = ((JarURLConnection) root.openConnection()).getJarFile();
                    Enumeration<JarEntry> entries = jarFile.entries();
                    while (entries.hasMoreElements()) {
                        String name = entries.nextElement().getName();
                        // The trailing slash in the prefix keeps out a sibling package whose name
                        // only begins with the same text, such as com/melvaren/app/presenterx, and
                        // the suffix test drops resources that are not class files.
                        if (name.startsWith(packagePath + "/") && name.endsWith(".class")) {
                            // Strips the six characters of .class and turns slashes into dots. For
                            // example, com/melvaren/app/presenter/impl/PresenterFactory.class
                            // becomes com.melvaren.app.presenter.impl.PresenterFactory.
                            classNames.add(name.substring(0, name.length() - 6).replace('/', '.'));
                        }
                    }
                }
                for (String className : classNames) {
                    // The false argument loads the class without running its static initializers,
                    // so the scan itself does not initialize presenter classes. The subtype check
                    // needs only the loaded Class object.
                    Class implClass = Class.forName(className, false, classLoader);
                    if (BasePresenter.class.isAssignableFrom(implClass)) {
                        // Appended after any dex-scan results, of which there are none when this
                        // method is reached from the constructor, so the list order follows root
                        // order and then name order within a root.
                        mImplClassList.add(implClass);
                    }
                }
            }
        } catch (Exception | Error e) {
            // Only logged, unlike a dex scan failure, which is also posted to the crash reporter.
            // A single try covers all roots, so a throw in one root stops the remaining roots but
            // keeps the classes already added.
            Log.e(TAG, "PresenterFactory class path scan fail: " + e.getMessage());
        }
    }

    /**
     * Walks a directory tree depth first, extending the dotted package name by each subdirectory's
     * name and adding one fully qualified name for each .class file. Starting from
     * com.melvaren.app.presenter with a subdirectory impl that holds PresenterFactory.class, the
     * list gains com.melvaren.app.presenter.impl.PresenterFactory.
     */
    private static void collectClassNames(File dir, String packageName, List<String> classNames) {
        File[] files = dir.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read. Such a
        // directory adds nothing instead of throwing, and the walk carries on with its siblings.
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                // Each subdirectory is treated as a subpackage, so its name becomes the next
                // dotted segment for every class found beneath it.
                collectClassNames(file, packageName + "." + name, classNames);
            } else if (name.endsWith(".class")) {
                // Drops the six-character .class suffix. Nested classes stored as
                // Outer$Inner.class keep their dollar sign, which matches the binary name
                // Class.forName expects.
                classNames.add(packageName + "." + name.substring(0, name.length() - 6));
            }
        }
    }

    /**
     * 通过反射找到属性变量
     */
    private static Field findField(Object instance, String fieldName) throws NoSuchFieldException {
        // Starts at the instance's runtime class and climbs superclasses until getSuperclass
        // returns null, because getDeclaredField sees only fields declared directly on one class,
        // private ones included. The first class in the chain that declares the name wins, so a
        // field redeclared by a subclass hides one of the same name further up.
        for (Class currentClass = instance.getClass(); currentClass != null; currentClass = currentClass.getSuperclass()) {
            try {
                Field field = currentClass.getDeclaredField(fieldName);
                // Setting the field accessible lets Field.get read private fields of platform
                // classes such as the loader's internals. Without it the get calls in the
                // constructor would throw IllegalAccessException.
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                return field;
            } catch (NoSuchFieldException e) {
                // ignore and search next
            }
        }

        // Reached only when no class in the chain declares the name. The message names the runtime
        // class where the search began, and the exception propagates to the caller's catch.
        throw new NoSuchFieldException("Field " + fieldName + " not found in " + instance.getClass());
    }

    /**
     * 内部区分 Presenter
     */
    private IPresenter newPresenterInner(BaseView view, Class presenterClass) {
        // Chooses a presenter by two tests in each branch: the view must implement the listed view
        // type, and the requested class's name must equal the listed interface's name. Branches
        // are tried from the top and the first one that passes wins. If the view lacks the
        // expected type, the request falls through to later branches and finally to
        // newTablePresenter. For example, a ProgressView asking for ISplashPresenter gets a
        // SplashPresenter from the first branch.
        String presenterName = presenterClass.getName();
        // Stays null only if newTablePresenter also finds no match, so callers of newPresenter
        // must handle a null result.
        IPresenter newPresenter = null;
        if (view instanceof ProgressView && presenterName.equals(ISplashPresenter.class.getName())) {
            newPresenter = new SplashPresenter((ProgressView) view);
        } else if (view instanceof BookMemberEditView && presenterName.equals(IAuthorizePresenter.class.getName())) {
            newPresenter = new AuthorizePresenter((BookMemberEditView) view);
        } else if (view instanceof ManifestView && presenterName.equals(IManifestPresenter.class.getName())) {
            newPresenter = new ManifestPresenter((ManifestView) view);
        } else if (view instanceof TransactionListView && presenterName.equals(IPurchaseShipmentPresenter.class.getName())) {
            newPresenter = new PurchaseShipmentPresenter((TransactionListView) view);
        } else if (view instanceof ManifestEditView && presenterName.equals(ICheckoutPresenter.class.getName())) {
            newPresenter = new CheckoutPresenter((ManifestEditView) view);
        } else if (view instanceof ProductSelectView && presenterName.equals(IChooseProductPresenter.class.getName())) {
            newPresenter = new ChooseProductPresenter((ProductSelectView) view);
        } else if (view instanceof PayCashView && presenterName.equals(IPayCashPresenter.class.getName())) {
            newPresenter = new PayCashPresenter((PayCashView) view);
        } else if (view instanceof WxPayView && presenterName.equals(IWxPayPresenter.class.getName())) {
            newPresenter = new WxPayPresenter((WxPayView) view);
        } else if (view instanceof AppInfoView && presenterName.equals(ISettingPresenter.class.getName())) {
            newPresenter = new SettingPresenter((AppInfoView) view);
        } else if (view instanceof BluetoothDeviceView && presenterName.equals(IBluetoothPrinterPresenter.class.getName())) {
            newPresenter = new BluetoothPrinterPresenter((BluetoothDeviceView) view);
        } else if (view instanceof ContactsPickerView && presenterName.equals(IRelationshipPresenter.class.getName())) {
            newPresenter = new RelationshipPresenter((ContactsPickerView) view);
        } else if (view instanceof CounterView && presenterName.equals(IContactsEditorPresenter.class.getName())) {
            newPresenter = new ContactsEditorPresenter((CounterView) view);
        } else if (view instanceof ManifestOpView && presenterName.equals(IManifestOpPresenter.class.getName())) {
            newPresenter = new ManifestOpPresenter((ManifestOpView) view);
        } else if (view instanceof ManifestListView && presenterName.equalsIgnoreCase(IStashManifestPresenter.class.getName())) {
            newPresenter = new StashManifestPresenter((ManifestListView) view);
        } else if (view instanceof PreInsertManifestView && presenterName.equalsIgnoreCase(IPreInsertManifestPresenter.class.getName())) {
            newPresenter = new PreInsertManifestPresenter((PreInsertManifestView) view);
        } else if (view instanceof BookDetailView && presenterName.equals(IManifestDetailPresenter.class.getName())) {
            newPresenter = new ManifestDetailPresenter((BookDetailView) view);
        } else if (view instanceof UserInfoView && presenterName.equals(IUserPresenter.class.getName())) {
            newPresenter = new UserPresenter((UserInfoView) view);
        } else if (view instanceof FormFieldView && presenterName.equals(IMainInfoPresenter.class.getName())) {
            newPresenter = new MainInfoPresenter((FormFieldView) view);
        } else if (view instanceof AccountBookView && presenterName.equals(IAccountBookPresenter.class.getName())) {
            newPresenter = new AccountBookPresenter((AccountBookView) view);
        } else if (view instanceof AppInfoView && presenterName.equalsIgnoreCase(ISettingPresenter.class.getName())) {
            newPresenter = new SettingPresenter((AppInfoView) view);
        } else if (view instanceof BookInfoView && presenterName.equalsIgnoreCase(IBookInfoPresenter.class.getName())) {
            // BookInfoPresenter receives the view without a cast, so its constructor accepts a
            // BaseView or a supertype of it. The instanceof test still limits this branch to views
            // that are BookInfoView instances. The same holds for the other branches below that
            // pass the view uncast.
            newPresenter = new BookInfoPresenter(view);
        } else if (view instanceof BookMemberView && presenterName.equalsIgnoreCase(IMemberManagePresenter.class.getName())) {
            newPresenter = new MemberManagePresenter((BookMemberView) view);
        } else if (view instanceof ChooseTypeView && presenterName.equalsIgnoreCase(IChooseTypePresenter.class.getName())) {
            newPresenter = new ChooseTypePresenter(view);
        } else if (view instanceof StoreInfoView && presenterName.equalsIgnoreCase(IStoreInfoPresenter.class.getName())) {
            newPresenter = new StoreInfoPresenter(view);
        } else if (view instanceof TextInputView && presenterName.equalsIgnoreCase(ILoginPresenter.class.getName())) {
            newPresenter = new LoginPresenter((TextInputView)view);
        } else if (view instanceof MessageView && presenterName.equalsIgnoreCase(IRegisterPresenter.class.getName())) {
            newPresenter = new RegisterPresenter(view);
        } else if (view instanceof MemberConfigView && presenterName.equalsIgnoreCase(IMemberConfigPresenter.class.getName())) {
            newPresenter = new MemberConfigPresenter((MemberConfigView)view);
        } else if (view instanceof ManifestServiceView && presenterName.equalsIgnoreCase(IServicePresenter.class.getName())) {
            newPresenter = new ServicePresenter((ManifestServiceView) view);
        } else if (view instanceof DialogView && presenterName.equalsIgnoreCase(ISyncPresenter.class.getName())) {
            newPresenter = new SyncPresenter(view);
        } else if (view instanceof ChooseStoreView && presenterName.equalsIgnoreCase(IChooseStorePresenter.class.getName())) {
            newPresenter = new ChooseStorePresenter(view);
        } else if (view instanceof BookMemberDetailView && presenterName.equalsIgnoreCase(IBookMemberDetailPresenter.class.getName())) {
            newPresenter = new BookMemberDetailPresenter((BookMemberDetailView)view);
        } else if (view instanceof CashRegisterView && presenterName.equalsIgnoreCase(ICashRegisterPresenter.class.getName())) {
            newPresenter = new CashRegisterPresenter((CashRegisterView)view);
        } else if (view instanceof CopyEditManifestView && presenterName.equalsIgnoreCase(ICopyEditManifestPresenter.class.getName())) {
           // Uses the CopyEditManifestView from the presenter callback package imported above, not
           // a view type from the top-level callback package.
           newPresenter = new CopyEditManifestPresenter((CopyEditManifestView) view);
        } else if (view instanceof AccountBookLoader && presenterName.equalsIgnoreCase(IGuidePresenter.class.getName())) {
            newPresenter = new GuidePresenter(view);
        } else if (view instanceof MapView && presenterName.equalsIgnoreCase(ILocationPresenter.class.getName())) {
            newPresenter = new LocationPresenter(view);
        } else if (view instanceof IconView && presenterName.equalsIgnoreCase(IStoreBgPresenter.class.getName())) {
            newPresenter = new StoreBgPresenter((IconView)view);
        } else if (view instanceof SaveResultView && presenterName.equalsIgnoreCase(IQuitStorePresenter.class.getName())) {
            newPresenter = new QuitStorePresenter((SaveResultView)view);
        } else if (view instanceof NoticeView && presenterName.equals(IEditPresenter.class.getName())) {
            newPresenter = new EditPresenter((NoticeView) view);
        } else if (view instanceof SkuMapView && presenterName.equalsIgnoreCase(ISkuValuePresenter.class.getName())) {
            newPresenter = new SkuValuePresenter((SkuMapView) view);
        } else if (view instanceof SkuValueListView && presenterName.equalsIgnoreCase(ISkuEditPresenter.class.getName())) {
            newPresenter = new SkuEditPresenter((SkuValueListView) view);
        } else if (view instanceof SkuTypeView && presenterName.equalsIgnoreCase(ISkuTypePresenter.class.getName())) {
            newPresenter = new SkuTypePresenter((SkuTypeView) view);
        } else if (view instanceof SkuValueView && presenterName.equalsIgnoreCase(IProductSkuPresenter.class.getName())) {
            newPresenter = new ProductSkuPresenter((SkuValueView) view);
        } else if (view instanceof BeginningInventoryView && presenterName.equalsIgnoreCase(IBeginningInventoryPresenter.class.getName())) {
            newPresenter = new BeginningInventoryPresenter((BeginningInventoryView) view);
        } else if (view instanceof CreateAccountBookView && presenterName.equalsIgnoreCase(ICreateAccountBookPresenter.class.getName())) {
            newPresenter = new CreateAccountBookPresenter((CreateAccountBookView) view);
        } else if (view instanceof ContactsView && presenterName.equalsIgnoreCase(IPhoneContactsPresenter.class.getName())) {
            newPresenter = new PhoneContactsPresenter((ContactsView) view);
        } else if (view instanceof ContactsSelectView && presenterName.equalsIgnoreCase(IPhoneListsPresenter.class.getName())) {
            newPresenter = new PhoneListsPresenter((ContactsSelectView) view);
        } else if (view instanceof InventoryReportView && presenterName.equalsIgnoreCase(IAnalysisInventoryPresenter.class.getName())) {
            newPresenter = new AnalysisInventoryPresenter((InventoryReportView) view);
        } else if (view instanceof BookEditView && presenterName.equalsIgnoreCase(IBookSettingsPresenter.class.getName())) {
            newPresenter = new BookSettingsPresenter(view);
        } else if (view instanceof InventoryView && presenterName.equalsIgnoreCase(IInventoryPresenter.class.getName())) {
            newPresenter = new InventoryPresenter((InventoryView) view);
        } else if (view instanceof UpdateResultView && presenterName.equalsIgnoreCase(ICheckUserPasswordPresenter.class.getName())) {
            newPresenter = new CheckUserPasswordPresenter((UpdateResultView) view);
        } else if (view instanceof ClearDataView && presenterName.equalsIgnoreCase(IClearDataPresenter.class.getName())) {
            newPresenter = new ClearDataPresenter((ClearDataView) view);
        } else if (view instanceof DeleteAccountBookView && presenterName.equalsIgnoreCase(IDeleteAccountBookPresenter.class.getName())) {
            newPresenter = new DeleteAccountBookPresenter((DeleteAccountBookView) view);
        } else if (view instanceof CreditPayView && presenterName.equalsIgnoreCase(ICreditPayPresenter.class.getName()) ) {
            newPresenter = new CreditPayPresenter((CreditPayView) view);
        } else if (view instanceof TransactionSummaryView && presenterName.equalsIgnoreCase(IAccountDetailPresenter.class.getName())) {
            // Another uncast pass: AccountDetailPresenter gets the view as a BaseView, and the
            // branch is reached only for TransactionSummaryView instances asking for
            // IAccountDetailPresenter.
            newPresenter = new AccountDetailPresenter(view);
        } else if (view instanceof ServerWindowView && presenterName.equalsIgnoreCase(IMMRSrvWindowPresenter.class.getName())) {
            newPresenter = new MMRSrvWindowPresenter((ServerWindowView) view);
        } else if (view instanceof CardDiscountView && presenterName.equalsIgnoreCase(ICardDiscountPresenter.class.getName())) {
            newPresenter = new CardDiscountPresenter((CardDiscountView)view);
        } else if (view instanceof CardDiscountListView && presenterName.equalsIgnoreCase(IStoredCardDiscountPresenter.class.getName())) {
            newPresenter = new StoredCardDiscountPresenter((CardDiscountListView)view);
        } else if (view instanceof CardManifestView && presenterName.equalsIgnoreCase(ICardManifestPresenter.class.getName())) {
            newPresenter = new CardManifestPresenter((CardManifestView) view);
        } else if (view instanceof StoredValueView && presenterName.equalsIgnoreCase(ICardBalancePresenter.class.getName())) {
            newPresenter = new CardBalancePresenter((StoredValueView) view);
        } else if (view instanceof ContactSearchView && presenterName.equalsIgnoreCase(IContactPresenter.class.getName())) {
            newPresenter = new ContactPresenter((ContactSearchView) view);
        } else if (view instanceof CardActionView && presenterName.equalsIgnoreCase(IStoredCardRechargeRefundPresenter.class.getName())) {
            newPresenter = new StoredCardRechargeRefundPresenter((CardActionView) view);
        } else if (view instanceof ContactBalanceView && presenterName.equalsIgnoreCase(IAccountStoredCardPresenter.class.getName())) {
            newPresenter = new AccountStoredCardPresenter((ContactBalanceView) view);
        } else if (view instanceof BalanceView && presenterName.equalsIgnoreCase(IAccountListPresenter.class.getName())) {
            newPresenter = new AccountListPresenter((BalanceView) view);
        } else if (view instanceof PayStoredCardView && presenterName.equalsIgnoreCase(IPayStoredCardPresenter.class.getName())) {
            newPresenter = new PayStoredCardPresenter((PayStoredCardView) view);
        } else if (view instanceof ContactsBalanceView && presenterName.equalsIgnoreCase(IContactsListPresenter.class.getName())) {
            newPresenter = new ContactsListPresenter((ContactsBalanceView) view);
        } else if (view instanceof BookMemberListView && presenterName.equalsIgnoreCase(IBookMemberPresenter.class.getName())) {
            newPresenter = new BookMemberPresenter((BookMemberListView) view);
        } else if (view instanceof OperationResultView && presenterName.equalsIgnoreCase(IInviteBookMemberPresenter.class.getName())) {
            newPresenter = new InviteBookMemberPresenter((OperationResultView) view);
        } else if (view instanceof ToastView && presenterName.equalsIgnoreCase(IJoinAccountBySmsPresenter.class.getName())) {
            newPresenter = new JoinAccountBySmsPresenter((ToastView) view);
        } else if (view instanceof SyncSettingView && presenterName.equalsIgnoreCase(ILogoutPresenter.class.getName())) {
            newPresenter = new LogoutPresenter((SyncSettingView) view);
        } else if (view instanceof FileOperationView && presenterName.equalsIgnoreCase(IPhotoPresenter.class.getName())) {
            newPresenter = new PhotoPresenter((FileOperationView) view);
        } else if (view instanceof ProductView && presenterName.equalsIgnoreCase(IProductPresenter.class.getName())) {
            newPresenter = new ProductPresenter((ProductView) view);
        } else if (view instanceof CountManifestView && presenterName.equalsIgnoreCase(ICountManifestPresenter.class.getName()) ) {
            newPresenter = new CountManifestPresenter((CountManifestView) view);
        } else if (view instanceof CreateCountView && presenterName.equalsIgnoreCase(ICreateCountPresenter.class.getName())) {
            newPresenter = new CreateCountPresenter((CreateCountView) view);
        } else if (view instanceof CustomReportSummaryView && presenterName.equalsIgnoreCase(ICustomAnalysisPresenter.class.getName())) {
            newPresenter = new CustomAnalysisPresenter((CustomReportSummaryView) view);
        } else if (view instanceof CustomReportView && presenterName.equalsIgnoreCase(ICustomAnalysisDetailPresenter.class.getName())) {
            newPresenter = new CustomAnalysisDetailPresenter((CustomReportView) view);
        } else if (view instanceof ManageInfoView  && presenterName.equalsIgnoreCase(IManagerInfoPresenter.class.getName())) {
            newPresenter = new ManageInfoPresenter((ManageInfoView) view);
        } else if (view instanceof UnitView && presenterName.equalsIgnoreCase(IUnitPresenter.class.getName())) {
            newPresenter = new UnitPresenter((UnitView) view);
        } else if (view instanceof WarehouseView && presenterName.equalsIgnoreCase(IWareHousePresenter.class.getName())) {
            newPresenter = new WareHousePresenter((WarehouseView) view);
        } else if (view instanceof ResultNotifyView && presenterName.equalsIgnoreCase(IProductImportPresenter.class.getName())) {
            newPresenter = new ProductImportPresenter((ResultNotifyView) view);
        } else if (view instanceof AccountView && presenterName.equalsIgnoreCase(IExpenseIncomePresenter.class.getName())) {
            newPresenter = new ExpenseIncomePresenter((AccountView) view);
        } else if (view instanceof ErrorView && presenterName.equalsIgnoreCase(ISettlementPresenter.class.getName())) {
            newPresenter = new SettlementPresenter((ErrorView) view);
        } else if (view instanceof MsPayView && presenterName.equalsIgnoreCase(IMsPayPresenter.class.getName())) {
            newPresenter = new MsPayPresenter((MsPayView) view);
        } else if (view instanceof OnlinePayWayView && presenterName.equalsIgnoreCase(IOnlinePayWayPresenter.class.getName())) {
            newPresenter = new OnlinePayWayPresenter((OnlinePayWayView) view);
        } else if (presenterName.equalsIgnoreCase(IAppPresenter.class.getName())) {
            // The only branch that ignores the view's type: any view gets an AppPresenter when
            // IAppPresenter is requested. It sits before the remaining branches but still requires
            // the IAppPresenter name, so it does not take their requests.
            newPresenter = new AppPresenter(view);
        } else if (view instanceof DismountingView && presenterName.equalsIgnoreCase(IDismountingPresenter.class.getName())) {
            newPresenter = new DismountingPresenter((DismountingView) view);
        } else if (view instanceof AssemblingView && presenterName.equalsIgnoreCase(IAssemblingPresenter.class.getName())) {
            newPresenter = new AssemblingPresenter((AssemblingView) view);
        } else if (view instanceof TakeoutBindView && presenterName.equalsIgnoreCase(ITakeoutBindPresenter.class.getName())) {
            newPresenter = new TakeoutBindPresenter((TakeoutBindView) view);
        } else if (view instanceof TakeoutStateView && presenterName.equalsIgnoreCase(ITakeoutCategoryPresenter.class.getName())) {
            newPresenter = new TakeoutCategoryPresenter((TakeoutStateView) view);
        } else if (view instanceof DishesView && presenterName.equalsIgnoreCase(IDishPresenter.class.getName())) {
            newPresenter = new DishPresenter((DishesView) view);
        } else if (view instanceof OrderListView && presenterName.equalsIgnoreCase(IOrderPresenter.class.getName())) {
            newPresenter = new OrderPresenter((OrderListView) view);
        } else if (view instanceof OptionView  && presenterName.equalsIgnoreCase(IBookPresenter.class.getName())) {
            newPresenter = new BookPresenter((OptionView) view);
        } else if (view instanceof TakeoutBaseView && presenterName.equalsIgnoreCase(IXiaoMiPushPresenter.class.getName())) {
            newPresenter = new XiaoMiPushPresenter((TakeoutBaseView) view);
        } else if (view instanceof BossMainInfoView && presenterName.equalsIgnoreCase(IBossMainInfoPresenter.class.getName())) {
            newPresenter = new BossMainInfoPresenter((BossMainInfoView) view);
        } else if (view instanceof RoleView && presenterName.equalsIgnoreCase(IRolePresenter.class.getName())) {
            newPresenter = new RolePresenter((RoleView) view);
        } else if (view instanceof ProductListPresenterView && presenterName.equalsIgnoreCase(IProductListPresenter.class.getName())) {
            newPresenter = new ProductListPresenter((ProductListPresenterView)view);
        } else if (view instanceof SkuView && presenterName.equalsIgnoreCase(IProductSkuBeanPresenter.class.getName())) {
            newPresenter = new ProductSkuBeanPresenter((SkuView) view);
        } else if (view instanceof CuisineSoldOutView && presenterName.equalsIgnoreCase(ICuisineSoldOutPresenter.class.getName())) {
            newPresenter = new CuisineSoldOutPresenter((CuisineSoldOutView)view);
        } else if (view instanceof InputTextView && presenterName.equalsIgnoreCase(IScanPortPresenter.class.getName())) {
            newPresenter = new ScanPortPresenter((InputTextView)view);
        } else if (view instanceof ToggleView && presenterName.equalsIgnoreCase(IFeedbackPresenter.class.getName())) {
            newPresenter = new FeedbackPresenter((ToggleView)view);
        } else if (view instanceof ThirdPartyPayView && presenterName.equalsIgnoreCase(IThirdPartyPayPresenter.class.getName())) {
            newPresenter = new ThirdPartyPayPresenter((ThirdPartyPayView) view);
        } else if (view instanceof TurnOverView && presenterName.equalsIgnoreCase(ITurnOverPresenter.class.getName())) {
            newPresenter = new TurnOverPresenter((TurnOverView)view);
        } else if (view instanceof ProductBomView && presenterName.equalsIgnoreCase(IProductBomPresenter.class.getName())) {
            newPresenter = new ProductBomPresenter((ProductBomView) view);
        } else {
            // The table presenters are handled in a separate method at the end of the chain, so
            // that method's answer, null included, becomes the final result here.
            newPresenter = newTablePresenter(view, presenterName);
        }
        return newPresenter;
    }

    @Nullable
    private IPresenter newTablePresenter(BaseView view, String presenterName) {
        // Uses the same two-test matching as the main chain for the five table presenters. Their
        // view types are written fully qualified rather than imported. Returns null when no branch
        // matches.
        IPresenter newPresenter = null;
        // A view that implements several of these table view types still gets only the presenter
        // whose interface name was requested, because every branch also tests the name.
        if (view instanceof com.melvaren.app.callback.table.SwitchView && presenterName.equalsIgnoreCase(IDiningTablePresenter.class.getName())) {
            newPresenter = new DiningTablePresenter((com.melvaren.app.callback.table.SwitchView) view);
        } else if (view instanceof com.melvaren.app.callback.table.SelectableView && presenterName.equalsIgnoreCase(ITableRegionPresenter.class.getName())) {
            newPresenter = new TableRegionPresenter((com.melvaren.app.callback.table.SelectableView) view);
        } else if (view instanceof com.melvaren.app.callback.table.VisibleView && presenterName.equalsIgnoreCase(ITableTypePresenter.class.getName())) {
            newPresenter = new TableTypePresenter((com.melvaren.app.callback.table.VisibleView) view);
        } else if (view instanceof com.melvaren.app.callback.table.TableView && presenterName.equalsIgnoreCase(ITableQueryPresenter.class.getName())) {
            newPresenter = new TableQueryPresenter((com.melvaren.app.callback.table.TableView) view);
        } else if (view instanceof com.melvaren.app.callback.table.TableUsageView && presenterName.equalsIgnoreCase(ITableUsagePresenter.class.getName())) {
            newPresenter = new TableUsagePresenter((com.melvaren.app.callback.table.TableUsageView) view);
        }
        // The null from here passes back through newPresenterInner to newPresenter unchanged.
        return newPresenter;
    }

    /**
     * 通过反射生成实例
     *
     * @param view 绑定的界面 View
     * @param presenterClass 表现类
     * @return Presenter 实例，找不到时返回 null
     */
    @Nullable
    private IPresenter reflectPresenter(BaseView view, Class presenterClass) {

        // Walks the scanned classes in scan order and tries each one the requested type is
        // assignable from, which includes the requested type itself if it was scanned. The first
        // successful construction is returned. A failed one is reported, logged and skipped, so a
        // later implementation of the same interface can still be used. Returns null when the list
        // is empty or no class fits.
        for (Class implClass : mImplClassList) {
            IPresenter newPresenter;
            // The test runs from the requested type toward the scanned class, so asking for an
            // interface such as IWxPayPresenter matches any scanned class that implements it, and
            // asking for a concrete class matches it and its subclasses.
            if (presenterClass.isAssignableFrom(implClass)) {
                try {
                    // getConstructors returns only public constructors, in no specified order, so
                    // constructors[0] is whichever public constructor the runtime lists first. A
                    // type with no public constructor, such as an interface or a class with only
                    // private constructors, gives an empty array, and index 0 throws
                    // ArrayIndexOutOfBoundsException, which the catch below takes.
                    Constructor[] constructors = implClass.getConstructors();
                    // The view is passed as the only argument. A constructor with a different
                    // number or type of parameters makes newInstance throw
                    // IllegalArgumentException, an abstract class gives InstantiationException,
                    // and an exception inside the constructor arrives wrapped in
                    // InvocationTargetException. All of these are Exceptions caught below.
                    newPresenter = (IPresenter) constructors[0].newInstance(view);
                } catch (Exception e) {
                    // Only Exception is caught here, so an Error thrown while constructing
                    // propagates out of newPresenter to its caller.
                    CrashReport.postCatchedException(e);
                    Log.e(TAG, "presenter reflect fail. class = " + presenterClass.getSimpleName() + "  exception = " + e.getMessage());
                    // Moves on to the next scanned class instead of returning null, so one
                    // implementation that fails to construct does not hide another that works.
                    continue;
                }
                return newPresenter;
            }
        }
        // Reached when the list is empty, when no scanned class fits the requested type, or when
        // every fitting class failed to construct.
        return null;
    }

    @Nullable
    @Override
    public IPresenter newPresenter(BaseView view, Class presenterClass) {
        // Reflection is always tried first, so a scanned class implementing the requested
        // interface takes precedence over the hand-written chain whenever it can be constructed
        // with the view.
        IPresenter presenter = reflectPresenter(view, presenterClass);
        if (presenter == null) {
            // In the dev flavor the hand-written chain is skipped, so a presenter that reflection
            // cannot build comes back as null there. In other flavors the chain is the fallback.
            if (!BuildFlavorConfig.isDevFlavor()) {
                presenter = newPresenterInner(view, presenterClass);
            }
        }
        // Null means neither path produced a presenter for this pair of view and class.
        return presenter;
    }
}
