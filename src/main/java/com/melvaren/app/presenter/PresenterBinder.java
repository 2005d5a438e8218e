/*
 * Creates presenters for a view through one process-wide factory and hands them to that view.
 * Callers must set the factory with setPresenterFactory first, or creation throws.
 * bindPresenters(view) fills presenter fields by reflection, walking the view's class and each
 * superclass that is still a BaseView. The varargs form only registers presenters through
 * addPresenter and leaves fields untouched.
 */
package com.melvaren.app.presenter;

import android.support.annotation.NonNull;
import android.util.Log;

import com.melvaren.app.callback.BaseView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class PresenterBinder {

    private static final String LOG_TAG = PresenterBinder.class.getSimpleName();

    /**
     * Shared by every call, set through setPresenterFactory and read by createPresenters.
     */
    private static IPresenterFactory presenterFactory;

    private PresenterBinder() {
    }

    /**
     * 创建以baseView为持有者的presenters
     */
    public static IPresenter createPresenters(@NonNull BaseView baseView, Class... clazzes) {
        if (presenterFactory == null) {
            throw new RuntimeException("must invoke Presenter.onInit() to onInit IPresenterFactory first!");
        }

        // Each loop step overwrites tmp, so the result is the presenter for the last class, or
        // null if that class yielded none or no classes were passed; only non-null presenters are
        // registered.
        IPresenter tmp = null;
        for (Class clz : clazzes) {
            tmp = presenterFactory.newPresenter(baseView, clz);
            if (tmp != null) {
                baseView.addPresenter(tmp);
            }
        }
        return tmp;
    }

    public static void bindPresenters(@NonNull BaseView baseView) {
        Class clazz = baseView.getClass();

        while (true) {
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                Class type = field.getType();
                // The modifiers must equal exactly PROTECTED, so protected fields that are also
                // final, static or volatile are skipped. If the factory returns null, the field is
                // set to null.
                if (field.getModifiers() == Modifier.PROTECTED
                        && IPresenter.class.isAssignableFrom(type)) {
                    IPresenter presenter = createPresenters(baseView, type);
                    try {
                        field.setAccessible(true);
                        field.set(baseView, presenter);
                    } catch (IllegalAccessException e) {
                        Log.e(LOG_TAG, "can't bind presenter: " + field.getName());
                    }
                }
            }

            // Moves to the superclass and keeps scanning only while it is still a BaseView, so
            // presenter fields declared in base views are bound too.
            if (BaseView.class.isAssignableFrom((clazz = clazz.getSuperclass()))) {
                continue;
            }
            break;
        }
    }

    /**
     * 为 baseView 创建指定接口的 presenters，并通过 addPresenter 交给它
     */
    public static void bindPresenters(@NonNull BaseView baseView, Class... clazzes) {
        createPresenters(baseView, clazzes);
    }

    /**
     * 设置{@link IPresenterFactory}
     */
    public static void setPresenterFactory(@NonNull IPresenterFactory presenterFactory) {
        PresenterBinder.presenterFactory = presenterFactory;
    }
}
