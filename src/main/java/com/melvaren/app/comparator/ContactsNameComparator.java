/*
 * Sorts contacts by the first letter of the pinyin of each name's first character, and the
 * ascending flag set at construction reverses the result. compareName deals with empty names
 * first, then converts one character per side through PinyinUtil and compares the lowercase
 * leading letters.
 */
package com.melvaren.app.comparator;

import android.text.TextUtils;

import com.melvaren.app.util.PinyinUtil;
import com.melvaren.lib.modcore.model.Contacts;

import java.util.Comparator;

public class ContactsNameComparator implements Comparator {

    /**
     * true 排序为A~Z从小到大
     * false 排序为Z~A从大到小
     */
    private boolean ascending;

    public ContactsNameComparator(boolean ascending) {
        this.ascending = ascending;
    }


    @Override
    public int compare(Object o1, Object o2) {
        Contacts left = (Contacts) o1;
        Contacts right = (Contacts) o2;

        return compareName(left,right);
    }

    public int compareName(Contacts left,Contacts right) {
        int comparison = 0;
        // An empty left name returns -1 unless the right name is also empty, so empty names come
        // first in ascending order.
        if (TextUtils.isEmpty(left.getName())) {
            comparison = TextUtils.isEmpty(right.getName()) ? 0 : -1;
        } else if(TextUtils.isEmpty(right.getName())) {
            comparison = 1;
        } else {
            // Only the first character is used, so names that start with the same character
            // compare equal whatever follows.
            char nameLeft = left.getName().charAt(0);
            char nameRight = right.getName().charAt(0);
            String pinyinLeft = PinyinUtil.toPinyin(nameLeft).toLowerCase();
            String pinyinRight = PinyinUtil.toPinyin(nameRight).toLowerCase();
            char cLeft = pinyinLeft.charAt(0);
            char cRight = pinyinRight.charAt(0);
            // Letters a to z sort before anything else, and when neither side is a letter
            // comparison stays 0. Example: 'b' against 'd' gives 'b' - 'd' = -2, so b comes first
            // in ascending order.
            if ((cLeft >= 'a') && (cLeft <= 'z')) {
                if ((cRight >= 'a') && (cRight <= 'z')) {
                    comparison = cLeft - cRight;
                } else {
                    comparison = -1;
                }
            } else {
                if ((cRight >= 'a') && (cRight <= 'z')) {
                    comparison = 1;
                }
            }
        }
        return ascending ? comparison : -comparison;
    }
}
