/*
 * Converts between the app's model objects and Android ContentValues bundles, using two styles.
 * Some methods copy fields one by one under fixed keys, while most wrap the whole object as a
 * fastjson JSON string stored under a single key. Each reader pairs with a writer through the same
 * key names, so renaming a key on one side breaks the other. Most readers start from a fresh
 * default object and replace or fill it only when the expected key is present, so a missing key
 * gives an empty object rather than null. The exceptions are valuesToIndexedProduct, which returns
 * null, and the two list writers, which return null for a null list.
 */
package com.melvaren.lib.modservice.parser;

import android.content.ContentValues;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melvaren.lib.modcore.model.Account;
import com.melvaren.lib.modcore.model.Bom;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modcore.model.CardDiscount;
import com.melvaren.lib.modcore.model.Category;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.Cuisine;
import com.melvaren.lib.modcore.model.DiningTable;
import com.melvaren.lib.modcore.model.PrinterInfo;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.ProductItem;
import com.melvaren.lib.modcore.model.ProductUnit;
import com.melvaren.lib.modcore.model.Role;
import com.melvaren.lib.modcore.model.SKUType;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modcore.model.TableRegion;
import com.melvaren.lib.modcore.model.TableType;
import com.melvaren.lib.modcore.model.Unit;
import com.melvaren.lib.modcore.model.Warehouse;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static methods and no fields, so no call depends on another having run first.
 */
public class ContentValuesConverter {


    /**
     * Every argument is put under its own key with no null check, and ContentValues keeps null
     * values, so a null account or remark becomes a stored null entry rather than an absent key.
     */
    public static ContentValues recordToValues(String uuid, int type, double amount, long time, String accountFrom,
                                               String accountTo, String remark) {
        ContentValues values = new ContentValues();
        values.put("id", uuid);
        values.put("type", type);
        values.put("operateTime", time);
        values.put("fromAccountUUID", accountFrom);
        values.put("toAccountUUID", accountTo);
        values.put("amount", amount);
        values.put("remark", remark);
        return values;
    }

    /**
     * The amount goes under "transferAmount", not the "amount" key that recordToValues uses, so
     * readers of the two bundles must not share key names.
     */
    public static ContentValues transferToValues(String accountFrom, String accountTo, double amount, String remark) {
        ContentValues values = new ContentValues();
        values.put("fromAccountUUID", accountFrom);
        values.put("toAccountUUID", accountTo);
        values.put("transferAmount", amount);
        values.put("remark", remark);
        return values;
    }

    /*第一个商品的键不带序号，其余商品的键以序号为后缀*/
    public static ContentValues productListToValues(@NonNull List<Product> productList) {
        ContentValues values = new ContentValues();
        // An empty list gives an empty bundle. A list of three products gives the keys uuid,
        // sortIndex, uuid1, sortIndex1, uuid2 and sortIndex2.
        for (int i = 0; i < productList.size(); i++) {
            // The first product has no suffix, so its keys match the flat "uuid" and "sortIndex"
            // keys that valuesToProduct reads. Passing this bundle to valuesToProduct yields the
            // first product's uuid and sortIndex. To read back item i, pass "" for i = 0 and
            // String.valueOf(i) otherwise to valuesToIndexedProduct.
            String index = i == 0 ? "" : String.valueOf(i);
            Product item = productList.get(i);
            values.put("uuid" + index, item.getUuid());
            values.put("sortIndex" + index, item.getSortIndex());
        }
        return values;
    }

    public static ContentValues productItemListToValues(List<ProductItem> productItemList, boolean hasSoldOutItem) {
        ContentValues values = new ContentValues();
        // The whole list becomes one JSON array string, which valuesToProductItemList parses back.
        // The sold-out flag is stored beside it as a Boolean under a separate key.
        String itemList = JSONArray.toJSONString(productItemList);
        values.put("productItemList", itemList);
        values.put("hasSoldOut", hasSoldOutItem);

        return values;
    }

    /*按序号后缀读取商品，没有对应uuid时返回null*/
    public static Product valuesToIndexedProduct(@NonNull ContentValues values, String index) {
        Product product = null;
        if (values.containsKey("uuid" + index)) {
            product = new Product();
            product.setUuid(values.getAsString("uuid" + index));
            // sortIndex is optional. A product whose uuid is present but whose sortIndex is absent
            // keeps the default sort index of a new Product.
            if (values.containsKey("sortIndex" + index)) {
                product.setSortIndex(values.getAsInteger("sortIndex" + index));
            }
        }
        return product;
    }

    /*会员卡减免金额表记录*/
    public static ContentValues cardDiscountsToValues(List<CardDiscount> discounts) {
        // A null list returns null rather than an empty bundle, so callers must check the result.
        // An empty list still produces a bundle whose JSON string is an empty array.
        ContentValues values = null;
        if (discounts != null) {
            String jsonString = JSONObject.toJSONString(discounts);
            values = new ContentValues();
            // The key is capitalised ("CardDiscount"), unlike the lower-case keys of most other
            // writers here, so any reader must match that case exactly.
            values.put("CardDiscount", jsonString);
        }
        return values;
    }


    public static ContentValues bomsToValues(List<Bom> bomList) {
        // Same null rule as cardDiscountsToValues: a null list gives a null bundle. The "bom" key
        // written here is the one valuesToBoms reads.
        ContentValues values = null;
        if (bomList != null) {
            values = new ContentValues();
            String jsonString = JSONObject.toJSONString(bomList);
            values.put("bom", jsonString);
        }
        return values;
    }


    /**
     * Each field is copied only when its capitalised key is present, so a partial bundle yields an
     * Account whose other fields keep the defaults of a new Account. Numeric fields go through
     * getAsInteger or getAsDouble. These convert a stored number or a numeric string and return
     * null for anything they cannot parse.
     */
    public static Account valuesToAccount(ContentValues values) {
        Account account = new Account();
        if (values.containsKey("AccountDomain")) {
            account.setAccountDomain(values.getAsString("AccountDomain"));
        }
        if (values.containsKey("AccountName")) {
            account.setAccountName(values.getAsString("AccountName"));
        }
        if (values.containsKey("AccountType")) {
            account.setAccountType(values.getAsString("AccountType"));
        }
        if (values.containsKey("AccountMemo")) {
            account.setAccountMemo(values.getAsString("AccountMemo"));
        }
        if (values.containsKey("AccountProperty")) {
            account.setAccountProperty(values.getAsString("AccountProperty"));
        }
        if (values.containsKey("AccountCode")) {
            account.setAccountCode(values.getAsString("AccountCode"));
        }
        if (values.containsKey("AccountCategoryPath")) {
            account.setAccountCategoryPath(values.getAsString("AccountCategoryPath"));
        }
        if (values.containsKey("BindGoodsSchema")) {
            account.setBindGoodsSchema(values.getAsInteger("BindGoodsSchema"));
        }
        if (values.containsKey("BindGoodsDomain")) {
            account.setBindGoodsDomain(values.getAsString("BindGoodsDomain"));
        }
        if (values.containsKey("BindGoodsName")) {
            account.setBindGoodsName(values.getAsString("BindGoodsName"));
        }
        if (values.containsKey("BindGoodsType")) {
            account.setBindGoodsType(values.getAsString("BindGoodsType"));
        }
        if (values.containsKey("BindGoodsUnit")) {
            account.setBindGoodsUnit(values.getAsString("BindGoodsUnit"));
        }
        if (values.containsKey("BindGoodsCode")) {
            account.setBindGoodsCode(values.getAsString("BindGoodsCode"));
        }
        if (values.containsKey("BalanceGoodsAmount")) {
            account.setBalanceGoodsAmount(values.getAsDouble("BalanceGoodsAmount"));
        }
        if (values.containsKey("BalanceGoodsPrice")) {
            account.setBalanceGoodsPrice(values.getAsDouble("BalanceGoodsPrice"));
        }
        if (values.containsKey("BalanceTime")) {
            account.setBalanceTime(values.getAsInteger("BalanceTime"));
        }
        if (values.containsKey("BalanceGoodsCurrency")) {
            account.setBalanceGoodsCurrency(values.getAsString("BalanceGoodsCurrency"));
        }
        if (values.containsKey("Uuid")) {
            account.setUuid(values.getAsString("Uuid"));
        }
        if (values.containsKey("AccountMark")) {
            account.setAccountMark(values.getAsInteger("AccountMark"));
        }
        if (values.containsKey("AccountCurrency")) {
            account.setAccountCurrency(values.getAsInteger("AccountCurrency"));
        }
        if (values.containsKey("AccountParentUUID")) {
            account.setAccountParentUUID(
                    values.getAsString("AccountParentUUID"));
        }


        return account;
    }

    /*会员联系人表ContactLists表*/
    public static ContentValues contactsToValues(Contacts contacts) {
        ContentValues values = new ContentValues();

        values.put("avatar", contacts.getAvatar());
        values.put("birthday", contacts.getBirthday());
        values.put("name", contacts.getName());
        values.put("uuid", contacts.getUuid());
        values.put("company", contacts.getCompany());

        values.put("companyAddress",
                contacts.getCompanyAddress());
        values.put("gender", contacts.getGender());
        values.put("memo", contacts.getMemo());
        values.put("phone", contacts.getPhone());
        values.put("cardId", contacts.cardID);
        values.put("cardStatus", contacts.cardStatus);
        values.put("cardDiscount", contacts.cardDiscount);
        values.put("address", contacts.address);
        // Relationships are stored as a JSON array string, not as separate keys. valuesToContacts
        // turns that string back into a String[].
        values.put("relationships", JSONArray.toJSONString(contacts.getRelationships()));
        return values;
    }

    /*ContentValues转会员联系人对象*/
    public static Contacts valuesToContacts(ContentValues values) {
        Contacts contacts = new Contacts();
        if (values.containsKey("relationships")) {
            // If the stored string parses to null, the relationships of the new Contacts are left
            // untouched. Otherwise the array is copied element by element, and getString turns
            // each element into its string form. For example, ["a","b"] becomes a two-element
            // array.
            JSONArray jsonArray = JSONArray.parseArray(values.getAsString("relationships"));
            if (jsonArray != null) {
                String[] strings = new String[jsonArray.size()];
                for (int i = 0; i < jsonArray.size(); i++) {
                    strings[i] = jsonArray.getString(i);
                }
                contacts.setRelationships(strings);
            }
        }
        if (values.containsKey("uuid")) {
            contacts.setUuid(values.getAsString("uuid"));
        }
        if (values.containsKey("birthday")) {
            contacts.setBirthday(values.getAsInteger("birthday"));
        }
        if (values.containsKey("name")) {
            contacts.setName(values.getAsString("name"));
        }
        if (values.containsKey("avatar")) {
            contacts.setAvatar(values.getAsString("avatar"));
        }
        if (values.containsKey("company")) {
            contacts.setCompany(values.getAsString("company"));
        }

        if (values.containsKey("companyAddress")) {
            contacts.setCompanyAddress(values.getAsString("companyAddress"));
        }
        if (values.containsKey("gender")) {
            contacts.setGender(values.getAsInteger("gender"));
        }
        if (values.containsKey("memo")) {
            contacts.setMemo(values.getAsString("memo"));
        }
        if (values.containsKey("phone")) {
            contacts.setPhone(values.getAsString("phone"));
        }
        if (values.containsKey("cardId")) {
            // The card fields are assigned directly rather than through setters, matching how
            // contactsToValues reads them.
            contacts.cardID = values.getAsString("cardId");
        }
        if (values.containsKey("cardStatus")) {
            contacts.cardStatus = values.getAsInteger("cardStatus");
        }
        if (values.containsKey("cardDiscount")) {
            contacts.cardDiscount = values.getAsDouble("cardDiscount");
        }
        if (values.containsKey("address")) {
            contacts.address = values.getAsString("address");
        }
        return contacts;
    }

    /*BookInfo 转ContentValues*/
    public static ContentValues bookInfoToValues(@NonNull BookInfo info) {
        ContentValues values = new ContentValues();
        // The whole BookInfo is stored as one JSON string under "bookInfo", the key
        // valuesToBookInfo looks for.
        String jsonString = JSONObject.toJSONString(info);
        values.put("bookInfo", jsonString);

        return values;
    }

    /*valuesToBookInfo*/
    public static BookInfo valuesToBookInfo(@NonNull ContentValues values) {
        BookInfo info = new BookInfo();
        if (values.containsKey("bookInfo")) {
            // When the key exists, the parsed object replaces the default instance entirely, so no
            // field of the default survives. When the key is absent, the default instance is
            // returned.
            info = JSONObject.parseObject(values.getAsString("bookInfo"), BookInfo.class);
        }
        return info;
    }

    /*BookMember 转ContentValues*/
    public static ContentValues bookMemberToValues(@NonNull BookMember member) {
        // Fields are written one by one under keys that match valuesToBookMember, including null
        // values. star is the only field that valuesToBookMember reads back as an integer.
        ContentValues values = new ContentValues();
        values.put("userId", member.getUserId());
        values.put("avatarUrl", member.getAvatarUrl());
        values.put("nickname", member.getNickname());
        values.put("roleUUID", member.getRoleUUID());
        values.put("phone", member.getPhone());
        values.put("province", member.getProvince());
        values.put("city", member.getCity());

        values.put("region", member.getRegion());
        values.put("street", member.getStreet());
        values.put("signature", member.getSignature());
        values.put("remarks", member.getRemarks());
        values.put("post", member.getPost());
        values.put("star", member.getStar());
        values.put("email", member.getEmail());
        values.put("extensionPhone", member.getExtensionPhone());
        values.put("weixin", member.getWeixin());
        values.put("qq", member.getQq());
        return values;
    }

    /*valuesToBookMember*/
    public static BookMember valuesToBookMember(@NonNull ContentValues values) {
        BookMember bookMember = new BookMember();
        // Each field is set only when its key exists. A bundle that carries just userId and
        // nickname yields a BookMember with those two fields set and the rest left at their
        // defaults.
        if (values.containsKey("userId")) {
            bookMember.setUserId(values.getAsString("userId"));
        }
        if (values.containsKey("avatarUrl")) {
            bookMember.setAvatarUrl(values.getAsString("avatarUrl"));
        }
        if (values.containsKey("nickname")) {
            bookMember.setNickname(values.getAsString("nickname"));
        }
        if (values.containsKey("roleUUID")) {
            bookMember.setRoleUUID(values.getAsString("roleUUID"));
        }
        if (values.containsKey("phone")) {
            bookMember.setPhone(values.getAsString("phone"));
        }
        if (values.containsKey("province")) {
            bookMember.setProvince(values.getAsString("province"));
        }

        if (values.containsKey("city")) {
            bookMember.setCity(values.getAsString("city"));
        }
        if (values.containsKey("region")) {
            bookMember.setRegion(values.getAsString("region"));
        }
        if (values.containsKey("street")) {
            bookMember.setStreet(values.getAsString("street"));
        }
        if (values.containsKey("signature")) {
            bookMember.setSignature(values.getAsString("signature"));
        }
        if (values.containsKey("remarks")) {
            bookMember.setRemarks(values.getAsString("remarks"));
        }
        if (values.containsKey("post")) {
            bookMember.setPost(values.getAsString("post"));
        }
        if (values.containsKey("star")) {
            bookMember.setStar(values.getAsInteger("star"));
        }
        if (values.containsKey("email")) {
            bookMember.setEmail(values.getAsString("email"));
        }
        if (values.containsKey("extensionPhone")) {
            bookMember.setExtensionPhone(values.getAsString("extensionPhone"));
        }
        if (values.containsKey("weixin")) {
            bookMember.setWeixin(values.getAsString("weixin"));
        }
        if (values.containsKey("qq")) {
            bookMember.setQq(values.getAsString("qq"));
        }
        return bookMember;
    }

    /*valuesToRole*/
    public static Role valuesToRole(@NonNull ContentValues values) {
        Role role = new Role();
        if (values.containsKey("role")) {
            // Reads a Role stored as a JSON string under "role". The parse result replaces the
            // default instance whenever the key exists.
            role = JSONObject.parseObject(values.getAsString("role"), Role.class);
        }
        return role;
    }

    /*valuesToSkuValue*/
    public static SKUValue valuesToSkuValue(@NonNull ContentValues values) {
        SKUValue skuValue = new SKUValue();

        // The bundle keys are shorter than the setter names: "valueUUID", "value", "typeUUID" and
        // "type" map to the SKU value UUID, SKU value, SKU type UUID and SKU type.
        if (values.containsKey("valueUUID")) {
            skuValue.setSkuValueUUID(values.getAsString("valueUUID"));
        }

        if (values.containsKey("value")) {
            skuValue.setSkuValue(values.getAsString("value"));
        }
        if (values.containsKey("typeUUID")) {
            skuValue.setSkuTypeUUID(values.getAsString("typeUUID"));
        }
        if (values.containsKey("type")) {
            skuValue.setSkuType(values.getAsString("type"));
        }
        return skuValue;
    }

    /*valuesToProduct*/
    public static Product valuesToProduct(@NonNull ContentValues values) {
        Product product = new Product();

        // Two bundle layouts are accepted. If a "product" JSON string exists, it alone defines the
        // result and every flat key below is ignored. Otherwise the fields are read one key at a
        // time.
        if (values.containsKey("product")) {
            product = JSON.parseObject(values.getAsString("product"), Product.class);
        } else {
            if (values.containsKey("name")) {
                product.setName(values.getAsString("name"));
            }
            if (values.containsKey("type")) {
                product.setType(values.getAsString("type"));
            }
            if (values.containsKey("memo")) {
                product.setMemo(values.getAsString("memo"));
            }

            if (values.containsKey("property")) {
                product.setProperty(values
                        .getAsString("property"));
            }
            if (values.containsKey("imageName")) {
                product.setImageName(values
                        .getAsString("imageName"));
            }
            if (values.containsKey("unit")) {
                product.setUnit(values.getAsString("unit"));
            }
            if (values.containsKey("code")) {
                product.setCode(values.getAsString("code"));
            }
            if (values.containsKey("categoryPath")) {
                product.setCategoryPath(values
                        .getAsString("categoryPath"));
            }
            if (values.containsKey("sellPrice")) {
                product.setSellPrice(values
                        .getAsDouble("sellPrice"));
            }
            if (values.containsKey("currency")) {
                product.setCurrency(values
                        .getAsString("currency"));
            }

            // The key "isGoodsHidden" feeds setIsGoodsHiden; the bundle key and the setter are
            // spelt differently.
            if (values.containsKey("isGoodsHidden")) {
                product.setIsGoodsHiden(values
                        .getAsBoolean("isGoodsHidden"));
            }

            if (values.containsKey("isSKUHidden")) {
                product.setIsSKUHidden(values
                        .getAsBoolean("isSKUHidden"));
            }

            if (values.containsKey("uuid")) {
                product.setUuid(values.getAsString("uuid"));
            }

            if (values.containsKey("unitUUID")) {
                product.setUnitUUID(values.getAsString("unitUUID"));
            }
            if (values.containsKey("categoryUUID")) {
                product.setCategoryUUID(values.getAsString("categoryUUID"));
            }
            // The key "productSKUUUID" feeds setSkuUUID, so writers must use that exact key name.
            if (values.containsKey("productSKUUUID")) {
                product.setSkuUUID(values.getAsString("productSKUUUID"));
            }
            if (values.containsKey("productBarCode")) {
                product.setProductBarCode(values.getAsString("productBarCode"));
            }
            if (values.containsKey("productMerchantCode")) {
                product.setProductMerchantCode(values.getAsString("productMerchantCode"));
            }
            // This flat "sortIndex" key, together with "uuid", is also what productListToValues
            // writes for the first product of a list.
            if (values.containsKey("sortIndex")) {
                product.setSortIndex(values
                        .getAsInteger("sortIndex"));
            }
        }

        return product;
    }

    public static List<ProductItem> valuesToProductItemList(@NonNull ContentValues values) {
        List<ProductItem> productItemList = new ArrayList<>();
        if (values.containsKey("productItemList")) {
            // Parses the JSON array written by productItemListToValues. The "hasSoldOut" flag
            // stored beside it is not read here. A missing key returns an empty, modifiable
            // ArrayList.
            productItemList = JSONArray.parseArray(values.getAsString("productItemList"), ProductItem.class);
        }
        return productItemList;
    }

    /*Unit转Unit对象*/
    public static Unit valuesToUnit(ContentValues values) {
        Unit unit = new Unit();
        if (values.containsKey("unitItem")) {
            // JSONArray.parseObject is the static method inherited from fastjson's JSON class. It
            // parses a single JSON object, not an array, so "unitItem" must hold one Unit object.
            unit = JSONArray.parseObject(values.getAsString("unitItem"), Unit.class);
        }

        return unit;
    }

    /*valuesToCategory*/
    public static Category valuesToCategory(ContentValues values) {
        Category category = new Category();
        if (values.containsKey("categoryItem")) {
            // As in valuesToUnit, "categoryItem" must hold a single JSON object, which is parsed
            // into one Category.
            category = JSONArray.parseObject(values.getAsString("categoryItem"), Category.class);
        }

        return category;
    }

    /*ProductSKUType表转SKUType对象*/
    public static SKUType valuesToSkuType(@NonNull ContentValues values) {
        SKUType skuType = new SKUType();
        if (values.containsKey("skuTypeItem")) {
            // "skuTypeItem" must hold one JSON object. A missing key leaves the default SKUType.
            skuType = JSONArray.parseObject(values.getAsString("skuTypeItem"), SKUType.class);
        }

        return skuType;
    }

    /*TableType转ContentValues*/
    public static ContentValues tableTypeToValues(@NonNull TableType tableType) {
        ContentValues values = new ContentValues();
        // Stored under "tableType", the key valuesToTableType reads.
        String jsonString = JSONObject.toJSONString(tableType);
        values.put("tableType", jsonString);

        return values;
    }

    /*valuesToTableType*/
    public static TableType valuesToTableType(@NonNull ContentValues values) {
        TableType tableType = new TableType();
        if (values.containsKey("tableType")) {
            tableType = JSONObject.parseObject(values.getAsString("tableType"), TableType.class);
        }
        return tableType;
    }

    /*TableRegion转ContentValues*/
    public static ContentValues tableRegionToValues(@NonNull TableRegion tableRegion) {
        ContentValues values = new ContentValues();
        // Stored under "tableRegion", the key valuesToTableRegion reads.
        String jsonString = JSONObject.toJSONString(tableRegion);
        values.put("tableRegion", jsonString);

        return values;
    }

    /*valuesTotableRegion*/
    public static TableRegion valuesToTableRegion(@NonNull ContentValues values) {
        TableRegion tableRegion = new TableRegion();
        if (values.containsKey("tableRegion")) {
            tableRegion = JSONObject.parseObject(values.getAsString("tableRegion"), TableRegion.class);
        }
        return tableRegion;
    }

    /*DiningTable转ContentValues*/
    public static ContentValues diningTableToValues(@NonNull DiningTable diningTable) {
        ContentValues values = new ContentValues();
        // Stored under "diningTable", the key valuesToDiningTable reads.
        String jsonString = JSONObject.toJSONString(diningTable);
        values.put("diningTable", jsonString);
        return values;
    }

    /*valuesToDiningTable*/
    public static DiningTable valuesToDiningTable(@NonNull ContentValues values) {
        DiningTable diningTable = new DiningTable();
        if (values.containsKey("diningTable")) {
            diningTable = JSONObject.parseObject(values.getAsString("diningTable"), DiningTable.class);
        }
        return diningTable;
    }

    /*ProductUnit转ContentValues*/
    public static ContentValues productUnitToValues(@NonNull ProductUnit productUnit) {
        ContentValues values = new ContentValues();
        // Stored under "productUnit", the key valuesToProductUnit reads.
        String jsonString = JSONObject.toJSONString(productUnit);
        values.put("productUnit", jsonString);
        return values;
    }

    /*valuesToProductUnit*/
    public static ProductUnit valuesToProductUnit(@NonNull ContentValues values) {
        ProductUnit productUnit = new ProductUnit();
        if (values.containsKey("productUnit")) {
            productUnit = JSONObject.parseObject(values.getAsString("productUnit"), ProductUnit.class);
        }
        return productUnit;
    }


    /*cuisine转ContentValues*/
    public static ContentValues cuisineToValues(@NonNull Cuisine cuisine) {
        ContentValues values = new ContentValues();
        // Stored under "cuisine", the key valuesToCuisine reads.
        String jsonString = JSONObject.toJSONString(cuisine);
        values.put("cuisine", jsonString);

        return values;
    }

    /*valuesToCuisine*/
    public static Cuisine valuesToCuisine(@NonNull ContentValues values) {
        Cuisine cuisine = new Cuisine();
        if (values.containsKey("cuisine")) {
            cuisine = JSONObject.parseObject(values.getAsString("cuisine"), Cuisine.class);
        }
        return cuisine;
    }

    /*warehouse转ContentValues*/
    public static ContentValues warehouseToValues(@NonNull Warehouse warehouse) {
        ContentValues values = new ContentValues();
        // Stored under "warehouse", the key valuesToWarehouse reads.
        String jsonString = JSONObject.toJSONString(warehouse);
        values.put("warehouse", jsonString);

        return values;
    }

    /*valuesToWarehouse*/
    public static Warehouse valuesToWarehouse(@NonNull ContentValues values) {
        Warehouse warehouse = new Warehouse();
        if (values.containsKey("warehouse")) {
            warehouse = JSONObject.parseObject(values.getAsString("warehouse"), Warehouse.class);
        }
        return warehouse;
    }


    public static ContentValues printerInfoToValues(PrinterInfo printerInfo) {
        ContentValues values = new ContentValues();
        // Unlike the other single-object writers, this parameter has no @NonNull annotation. The
        // JSON goes under the key "printer".
        String jsonString = JSONObject.toJSONString(printerInfo);
        values.put("printer", jsonString);
        return values;
    }


    /*valuesToProductItem*/
    public static ProductItem valuesToProductItem(@NonNull ContentValues values) {
        ProductItem productItem = new ProductItem();
        if (values.containsKey("productItem")) {
            // Reads one ProductItem stored as a JSON object under "productItem". This is a
            // different key from the "productItemList" array used by valuesToProductItemList.
            productItem = JSONObject.parseObject(values.getAsString("productItem"), ProductItem.class);
        }
        return productItem;
    }

    /*bom字符串转bomList对象*/
    public static List<Bom> valuesToBoms(ContentValues values) {
        List<Bom> boms = new ArrayList<>();
        if (values.containsKey("bom")) {
            // Parses the "bom" JSON array written by bomsToValues. A missing key returns an empty
            // ArrayList instead of null.
            boms = JSONArray.parseArray(values.getAsString("bom"), Bom.class);
        }
        return boms;
    }

}
