/*
 * Builds the rows of a sectioned contact list, in which letter header strings are mixed with
 * Contacts rows in one backing list, and draws them as two row kinds. buildItems fills that list
 * from the constructor and again from updateItems. getSectionPosition maps a side bar index,
 * through the side bar entries copied in at construction, to the first matching row in that list.
 * Header rows report as pinned to PinnedSectionListView, and a row's send button passes its bound
 * contact to the registered OnContactSendListener.
 */
package com.melvaren.app.ui.contacts;

import com.melvaren.app.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.melvaren.app.util.PinyinUtil;
import com.melvaren.app.widget.PinnedSectionListView;
import com.melvaren.lib.modcore.model.Contacts;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends BaseAdapter
        implements PinnedSectionListView.ItemPinnedChecker {

    /**
     * Backing list for every adapter call: String entries are section headers and Contacts entries
     * are contact rows, in the order buildItems added them.
     */
    private List<Object> contactItems = new ArrayList<>();
    /**
     * Copy of the side bar entries. getSectionPosition uses an index into this list, so it must
     * stay in the same order as the side bar.
     */
    public List<Object> displayItems;
    private Context context;
    private final LayoutInflater inflater;
    /**
     * Kept so that updateItems rebuilds with the same header setting that the constructor used.
     */
    private boolean showSections;

    interface OnContactSendListener {
        void onSendClick(Contacts contacts);
    }

    private OnContactSendListener sendListener;

    public ContactsAdapter(Context context, List<Object> displayItems, List<Contacts> contactsList,
                           boolean showSections) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.showSections = showSections;
        this.displayItems = new ArrayList<>();
        this.displayItems.addAll(displayItems);
        buildItems(contactsList, showSections);
    }

    // Adds the contacts, preceded by a letter header (or "#") for each new section when sections are shown.
    private void buildItems(List<Contacts> contactsList, boolean showSections) {
        for (Contacts c : contactsList) {
            if (showSections) {
                String name = c.getName();
                // Needs a non-empty name, because charAt(0) throws on an empty one. For example,
                // if toPinyin returns "wang", sec is 'W'; a result that starts with a digit or
                // symbol falls to the "#" header.
                char sec = PinyinUtil.toPinyin(name.charAt(0)).toUpperCase().charAt(0);

                if (sec >= 'A' && sec <= 'Z') {
                    // Each header is added only once, before the first contact of its letter.
                    // Contacts are kept in the order given, so the sections only group correctly
                    // if the caller passes them already sorted.
                    if (!contactItems.contains(String.valueOf(sec))) {
                        contactItems.add(String.valueOf(sec));
                    }
                } else {
                    if (!contactItems.contains("#")) {
                        contactItems.add("#");
                    }
                }
            }
            contactItems.add(c);
        }
    }

    public void setOnSendListener(OnContactSendListener listener) {
        sendListener = listener;
    }

    /**
     * Replaces all rows with a new list, for example a search result, and keeps the header setting
     * from construction.
     */
    public void updateItems(List<Contacts> tempList) {
        contactItems.clear();
        buildItems(tempList, showSections);
        notifyDataSetChanged();
    }

    @Override
    public boolean isItemPinned(int position) {
        // Section header rows are pinned.
        return getItemViewType(position) == 0;
    }

    // Returns the list position of the first entry of the section at the given side bar index, or -1.
    public int getSectionPosition(int sectionIndex) {
        if (sectionIndex < 0 || sectionIndex >= displayItems.size()) return -1;
        Object o = displayItems.get(sectionIndex);
        if (o instanceof String) {
            String letter = (String) o;

            // The header for a letter may be missing, for example after filtering, so a contact
            // whose pinyin starts with that letter also counts as a match. equalsIgnoreCase covers
            // the lowercase substring compared with an uppercase side bar letter.
            if (!letter.equals("#")) {
                for (int i = 0; i < contactItems.size(); i++) {
                    Object obj = contactItems.get(i);
                    String sec;
                    if (obj instanceof String) {
                        sec = (String) obj;
                        if (sec.equalsIgnoreCase(letter)) {
                            return i;
                        }
                    } else if (obj instanceof Contacts) {
                        sec = PinyinUtil.toPinyin(((Contacts) obj).getName().charAt(0)).substring(0, 1);

                        if (sec.equalsIgnoreCase(letter)) {
                            return i;
                        }
                    }
                }
                return -1;
            } else {
                // "#" matches the "#" header or any contact whose pinyin first char, lowercased,
                // is outside a to z. This is the same rule buildItems uses to place a contact
                // under "#".
                for (int i = 0; i < contactItems.size(); i++) {
                    Object obj = contactItems.get(i);
                    if (obj instanceof String) {
                        String sec = (String) obj;
                        if (sec.equalsIgnoreCase("#")) {
                            return i;
                        }
                    } else if (obj instanceof Contacts) {
                        char c = PinyinUtil.toPinyin(((Contacts) obj).getName().charAt(0))
                                .toLowerCase().charAt(0);
                        if (c < 'a' || c > 'z') {
                            return i;
                        }
                    }
                }
                // -1 is returned unchanged to the caller, who passes it straight to setSelection.
                return -1;
            }
        } else {
            // A side bar entry that is not a String scrolls to the top row.
            return 0;
        }
    }

    @Override
    public int getCount() {
        return contactItems.size();
    }

    @Override
    public Object getItem(int position) {
        return contactItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across updateItems.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a header string and type 1 is anything else. getViewTypeCount must stay 2 so
        // that ListView hands back a convertView only to rows of its own type, which keeps the
        // getTag casts in getView matching.
        Object o = contactItems.get(position);

        if (o instanceof String) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == 0) {
            TitleHolder titleHolder;

            if (convertView == null) {
                titleHolder = new TitleHolder();
                // The layout is inflated with no parent, so the root's layout params from the XML
                // are not applied.
                convertView = inflater.inflate(R.layout.item_phone_contacts_title, null);

                titleHolder.titleView = (TextView) convertView
                        .findViewById(R.id.item_phone_contacts_title_tv);

                convertView.setTag(titleHolder);
            } else {
                titleHolder = (TitleHolder) convertView.getTag();
            }

            Object o = contactItems.get(position);

            if (o instanceof String) {
                String title = (String) o;
                titleHolder.titleView.setText(title);
            }
        } else if (type == 1) {
            ContactHolder contactHolder;

            if (convertView == null) {
                contactHolder = new ContactHolder();
                convertView = View.inflate(context, R.layout.item_phone_contacts, null);

                contactHolder.nameView = (TextView) convertView.findViewById(
                        R.id.phone_name_tv);

                contactHolder.sendButton = (Button) convertView.findViewById(
                        R.id.phone_send_message_bt);

                convertView.setTag(contactHolder);
            } else {
                contactHolder = (ContactHolder) convertView.getTag();
            }

            Object o = contactItems.get(position);

            if (o instanceof Contacts) {
                Contacts c = (Contacts) o;

                String name = c.getName();

                contactHolder.nameView.setText(name);

                // The contact is kept on the button, and the click handler reads it at click time.
                // That way a recycled row sends the contact it currently shows, not the one it
                // showed when the handler was made.
                contactHolder.sendButton.setTag(c);

                final ContactHolder boundHolder = contactHolder;

                // A new listener is set on every bind and replaces the earlier one. A click before
                // setOnSendListener is called, or while it is null, does nothing.
                contactHolder.sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (sendListener != null) {
                            Contacts contacts = (Contacts) boundHolder.sendButton.getTag();
                            sendListener.onSendClick(contacts);
                        }
                    }
                });
            }
        }

        return convertView;
    }

    /**
     * Holds the row's views in the convertView tag, so recycled rows skip findViewById.
     */
    class TitleHolder {

        TextView titleView;
    }

    class ContactHolder {

        TextView nameView;
        Button sendButton;
    }
}
