/*
 * Manages contacts in one database through native methods, each public call prefixing the
 * validated path. insertContacts and modifyContacts spread a Contacts into positional arguments,
 * while saveContactsByPhone passes the whole object. addContacts is the only method with Java-side
 * logic: after a successful insert it finds the new row by name and phone and copies its uuid back
 * into the caller's object. The other aliases only delegate.
 */
package com.melvaren.lib.modcore;

import com.melvaren.lib.modcore.model.Contacts;

/**
 * 联系人管理
 */
public class ContactsService {

    private String databasePath;//数据库路径

    public ContactsService(String databasePath) {
        if (databasePath == null || databasePath.length() == 0) {
            throw new RuntimeException("Invalid databasePath");
        }
        this.databasePath = databasePath;
    }

    /**
     * Positional arguments. updateContacts has the same list with uuid added after the path, and
     * insertContacts and modifyContacts must follow both orders exactly.
     */
    private native int addContacts(String databasePath,
                                   String avatar, String name, String phone, String address,
                                   String[] relationships,
                                   int gender, int birthday,
                                   String company, String companyAddress,
                                   String memo, String cardID, int cardStatus, double cardDiscount);//新建联系人

    private native int updateContacts(String databasePath,
                                      String uuid,
                                      String avatar, String name, String phone, String address,
                                      String[] relationships, int gender, int birthday,
                                      String company, String companyAddress,
                                      String memo, String cardID, int cardStatus, double cardDiscount);//更新联系人信息

    private native int deleteContacts(String databasePath, String uuid);//删除联系人

    private native Contacts[] queryContactsNative(String databasePath);//查询所有联系人

    private native Contacts queryContactsNative(String databasePath, String contactUuid);//通过contacts的uuid查询对应的联系人

    /**
     * Unlike the other natives, this one takes the Contacts object itself and returns a uuid
     * string. The public overload with the same name is told apart by its single parameter.
     */
    private native String addOrUpdateContactsByPhone(String databasePath, Contacts contacts);

    private native String[] getAvailableRelationship(String databasePath);//查询所有可用分组

    private native boolean isContactsCanBeDeleted(String databasePath, String uuid);//查询联系人能否被删除

    /**
     * 新增联系人信息{@link Contacts}
     *
     * @param contacts 需要新增的联系人信息
     * @return 返回结果code
     */
    public int insertContacts(Contacts contacts) {
        // address, cardID, cardStatus and cardDiscount are read as public fields; the rest come
        // through getters.
        return addContacts(databasePath,
                contacts.getAvatar(), contacts.getName(),
                contacts.getPhone(), contacts.address,
                contacts.getRelationships(),
                contacts.getGender(), contacts.getBirthday(),
                contacts.getCompany(), contacts.getCompanyAddress(),
                contacts.getMemo(),
                contacts.cardID, contacts.cardStatus, contacts.cardDiscount);
    }

    /**
     * 删除联系人
     *
     * @param uuid 联系人uuid
     * @return 返回结果code
     */
    public int removeContacts(String uuid) {
        return deleteContacts(databasePath, uuid);
    }

    /**
     * 查询所有联系人
     *
     * @return 所有的联系人
     */
    public Contacts[] queryAllContacts() {
        return queryContactsNative(databasePath);
    }

    /**
     * 通过contacts的uuid查询对应的联系人
     *
     * @param uuid 联系人uuid
     * @return 返回联系人
     */
    public Contacts queryContacts(String uuid) {
        return queryContactsNative(databasePath, uuid);
    }

    /**
     * 以联系人的phone作为联系人的key，如果手机号已经存在，则更新，否则新增
     *
     * @param contacts 需要保存的联系人
     * @return 返回联系人的uuid
     */
    public String saveContactsByPhone(Contacts contacts) {
        return addOrUpdateContactsByPhone(databasePath, contacts);
    }

    /**
     * 获取所有联系人的分组
     *
     * @return 所有的分组名称列表
     */
    public String[] listAvailableRelationships() {
        return getAvailableRelationship(databasePath);
    }

    /**
     * 更新联系人信息
     *
     * @param contacts 需要更新的联系人
     * @return 返回结果code
     */
    public int modifyContacts(Contacts contacts) {
        return updateContacts(databasePath,
                contacts.getUuid(),
                contacts.getAvatar(), contacts.getName(), contacts.getPhone(),
                contacts.address,
                contacts.getRelationships(),
                contacts.getGender(), contacts.getBirthday(),
                contacts.getCompany(), contacts.getCompanyAddress(),
                contacts.getMemo(),
                contacts.cardID, contacts.cardStatus, contacts.cardDiscount);
    }

    /**
     * 查询联系人能否删除
     *
     * @param uuid 联系人uuid
     * @return true可以删除，false不能删除
     */
    public boolean checkContactsDeletable(String uuid) {
        return isContactsCanBeDeleted(databasePath, uuid);
    }

    // 以下为调用方使用的名称
    /**
     * 新增后把新联系人的 uuid 写回 contacts
     */
    public int addContacts(Contacts contacts) {
        // The insert runs first. The lookup below runs only when the code is 0 and the uuid is
        // null or empty, so a failed insert or a caller-supplied uuid leaves contacts untouched.
        int result = insertContacts(contacts);
        if (result == 0 && (contacts.getUuid() == null || contacts.getUuid().isEmpty())) {
            Contacts[] all = queryAllContacts();
            // Scans from the end, so if several contacts share the name and phone, the last one in
            // the returned array wins. With no match, the uuid stays unset and the method still
            // returns 0.
            for (int i = all.length - 1; i >= 0; i--) {
                // String.valueOf turns a null name or phone into the text "null", so null fields
                // compare equal to each other instead of throwing.
                if (String.valueOf(all[i].getName()).equals(String.valueOf(contacts.getName()))
                        && String.valueOf(all[i].getPhone()).equals(String.valueOf(contacts.getPhone()))) {
                    contacts.setUuid(all[i].getUuid());
                    break;
                }
            }
        }
        return result;
    }

    public int updateContacts(Contacts contacts) {
        return modifyContacts(contacts);
    }

    public int deleteContacts(String uuid) {
        return removeContacts(uuid);
    }

    public String addOrUpdateContactsByPhone(Contacts contacts) {
        return saveContactsByPhone(contacts);
    }

    public Contacts[] findAllContacts() {
        return queryAllContacts();
    }

    public Contacts findContactsByUuid(String uuid) {
        return queryContacts(uuid);
    }

    public boolean containsContacts(String uuid) {
        // True whenever the native lookup returns a non-null Contacts; no other check is made.
        return queryContacts(uuid) != null;
    }

    public String[] findAllRelationships() {
        return listAvailableRelationships();
    }
}
