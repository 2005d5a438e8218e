package com.melvaren.app.comparator;

import static org.junit.Assert.assertEquals;

import com.melvaren.app.util.PinyinUtil;
import com.melvaren.lib.modcore.model.Contacts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Pinyin initials as the contact list sorts and heads its sections by them, and as product search matches them. */
@RunWith(RobolectricTestRunner.class)
public class ContactsNameComparatorTest {

    @Test
    public void contactsSortByPinyinInitialWithOthersLast() {
        assertEquals("nn", PinyinUtil.getPinyin("牛奶"));
        assertEquals("kkkl", PinyinUtil.getPinyinFirstWords("可口可乐"));
        assertEquals("abz", PinyinUtil.toPinyin("阿Bz"));
        assertEquals("z", PinyinUtil.toPinyin('做'));
        assertEquals("a", PinyinUtil.toPinyin('啊'));
        assertEquals("y", PinyinUtil.toPinyin('蕴'));

        List<Contacts> contacts = new ArrayList<>();
        for (String name : new String[]{"张三", "1号店", "王五", "", "Amy", "李四", "陈六", "bob"}) {
            Contacts c = new Contacts();
            c.setName(name);
            contacts.add(c);
        }
        Collections.sort(contacts, new ContactsNameComparator(true));
        assertEquals(Arrays.asList("", "Amy", "bob", "陈六", "李四", "王五", "张三", "1号店"), names(contacts));
        Collections.sort(contacts, new ContactsNameComparator(false));
        assertEquals(Arrays.asList("1号店", "张三", "王五", "李四", "陈六", "bob", "Amy", ""), names(contacts));
    }

    private static List<String> names(List<Contacts> contacts) {
        List<String> names = new ArrayList<>();
        for (Contacts c : contacts) {
            names.add(c.getName());
        }
        return names;
    }
}
