/*
 * Backs a searchable list of stored password records: each entry is a HashMap whose name,
 * username, password and other values are encrypted with the master password, while note is plain
 * text. getView decrypts an entry into a reused ViewHolder and wires buttons that reveal or copy
 * the password, toggle the favourite flag through DBHelper, or open a popup menu to show details,
 * modify or delete. PasswordFilter narrows the shared list into filteredList, and every count,
 * item and row reads filteredList. Deletes and favourite changes write to the database first and
 * then change the in-memory maps, so the rows stay in step without a reload.
 */
package com.pelravel.password;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.CardView;
import android.text.ClipboardManager;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Filterable lets a search box call getFilter().filter(text), which swaps filteredList and
 * refreshes the rows.
 */
public class SearchableListViewAdapter extends BaseAdapter implements Filterable{

    private static final String field_NAME = "name";
    private static final String field_USERNAME = "username";
    private static final String field_PASSWORD = "password";
    private static final String field_NOTE = "note";
    private static final String field_OTHER = "other";
    private static  final String field_TYPE="type";
    private static  final String field_ID ="id";
    private static  final String field_FAVOURITE="favourite";
    /**
     * Indexed by record type minus one, so types 1 to 5 map to these five icons; for example, type
     * 4 gives index 3, the website3 icon.
     */
    private final int[] icon_list = {R.drawable.email3, R.drawable.device3, R.drawable.social3, R.drawable.website3, R.drawable.card3};
    /**
     * Indexed by the TRUE (0) and FALSE (1) constants, so a stored favourite value of 0 picks the
     * favourite drawable.
     */
    private final int[] fav = {R.drawable.favourite, R.drawable.unfavourite};
    /**
     * Index 0 is shown while the password is masked and index 1 while it is revealed.
     */
    private final int[] show = {R.drawable.show, R.drawable.hide};
    /**
     * Parallel to icon_list: type minus one picks both the colour of the name text and the icon
     * background.
     */
    private final int[] color_list = {R.color.c1, R.color.c2, R.color.c3, R.color.c4, R.color.c5};
    String master_password;
    /**
     * When true, getView hides the password row and its show button for every entry.
     */
    Boolean hidepassword = false;
    PasswordFilter passwordFilter;
    Encription encription;
    DBHelper db;
    /**
     * The favourite values are inverted (TRUE is 0), and they are stored in the database and in
     * the maps as they are.
     */
    final int FALSE = 1;
    final int TRUE = 0;
    /**
     * list holds every loaded entry; filteredList is what the view shows, and it starts as the
     * very same object as list.
     */
    public ArrayList<HashMap> list;
    public ArrayList<HashMap> filteredList;
    private final MainActivity activity;
    /**
     * Keyed by list position, holding only true entries, so its size is the number of selected
     * rows.
     */
    private SparseBooleanArray selectedItemIds;

    /**
     * The show argument sets hidepassword, so passing true hides passwords rather than showing
     * them.
     */
    public SearchableListViewAdapter(String master_password, MainActivity activity, ArrayList<HashMap> list,Boolean show) {

        this.master_password=master_password;
        encription=new Encription(master_password);
        this.activity = activity;
        this.list = list;
        this.filteredList = list;
        this.hidepassword=show;
        db = new DBHelper(activity);
        selectedItemIds = new SparseBooleanArray();
        // Creates the filter at once, so passwordFilter is not null once the adapter is built.
        getFilter();
    }

    @Override
    public int getCount() {
        return filteredList.size();
    }

    @Override
    public String getItem(int position) {
        // Returns the record's database id as a string, not the map, and the position counts
        // within filteredList.
        return filteredList.get(position).get(field_ID).toString();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Filter getFilter() {
        if (passwordFilter == null) {
            passwordFilter = new PasswordFilter();
        }
        return passwordFilter;
    }

    /**
     * Switches MainActivity to its modify layout first and then loads the record with this id into
     * it.
     */
    public void gotoModify(int position) {
        final int id=Integer.parseInt(filteredList.get(position).get(field_ID).toString());
        activity.setLayout(MainActivity.L_MODIFY);
        activity.setModifyLayout(id);
    }

    /**
     * id is a record id, matched against each entry's id field; doDeleteRecord passes it here.
     */
    public void delete(int id) {
        // The database row goes first; both in-memory lists are then cleaned, because after a
        // search filteredList is a separate list from list.
        db.deleteRecord(id);
        removeHashmapByIdFromArraylist(filteredList,id);
        removeHashmapByIdFromArraylist(list,id);
        notifyDataSetChanged();
    }

    /**
     * Compares each entry's id, parsed from its string form, with the given id and removes the
     * entries that match.
     */
    public void removeHashmapByIdFromArraylist(ArrayList<HashMap> al,int id)
    {
        for(int i=0;i<al.size();i++) {
            if (Integer.parseInt(al.get(i).get(field_ID).toString()) == id) {
                al.remove(i);
            }
        }
    }

    /**
     * Nothing is deleted until the user presses Yes; No only closes the dialog.
     */
    public void doDeleteRecord(final int id) {
        new AlertDialog.Builder(activity)
                .setTitle("Alert")
                .setMessage("Are you sure to DELETE this record?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delete(id);
                        showMessege("Record deleted.",Toast.LENGTH_SHORT,2);
                    }
                })
                .setNegativeButton("No", null).show();
    }

    /**
     * Rows use the view holder pattern, so a recycled convertView keeps its holder and listeners
     * and is refilled from the entry at position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final LayoutInflater inflater = activity.getLayoutInflater();
        final ViewHolder holder;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.record_view2, null);

            holder = new ViewHolder();
            holder.record_cv_parent = convertView.findViewById(R.id.record_cv_parent);
            holder.name_tv = convertView.findViewById(R.id.record_name);
            holder.username_tv = convertView.findViewById(R.id.record_username);
            holder.password_tv = convertView.findViewById(R.id.record_password);
            holder.icon = convertView.findViewById(R.id.record_icon);
            holder.record_icon_ll = convertView.findViewById(R.id.record_icon_ll);
            holder.copy_btn = convertView.findViewById(R.id.record_password_copy);
            holder.show_btn = convertView.findViewById(R.id.record_password_show);
            holder.favourite_btn = convertView.findViewById(R.id.record_favourite);
            holder.popup_btn = convertView.findViewById(R.id.record_popup);

            convertView.setTag(holder);

            // Long clicks stay enabled so the list can use them to select rows.
            convertView.setLongClickable(true);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // obj is the live map shared with list, so writing to it here (as the favourite button
        // does) changes what later binds and searches see.
        final HashMap obj = filteredList.get(position);

        holder.id = Integer.parseInt(obj.get(field_ID).toString());
        holder.type = Integer.parseInt(obj.get(field_TYPE).toString());
        // These values are decrypted again on every bind; the holder keeps plain text so the
        // buttons can show, copy or re-encrypt it.
        holder.name = encription.decrypt(obj.get(field_NAME).toString());
        holder.username = encription.decrypt(obj.get(field_USERNAME).toString());
        holder.password = encription.decrypt(obj.get(field_PASSWORD).toString());
        holder.note = obj.get(field_NOTE).toString();
        holder.other = encription.decrypt(obj.get(field_OTHER).toString());
        holder.favourite = Integer.parseInt(obj.get(field_FAVOURITE).toString());

        // Maps the stored flag to an index into fav: 0 (favourite) stays 0, and anything else
        // becomes 1.
        int fwhich = 1;
        if (holder.favourite == TRUE) {
            fwhich = 0;
        }

        holder.name_tv.setText(holder.name);
        // type must be between 1 and 5, because type minus one indexes the five-entry colour and
        // icon arrays.
        holder.name_tv.setTextColor(activity.getResources().getColor(color_list[holder.type - 1]));
        holder.username_tv.setText(holder.username);
        holder.password_tv.setText(getStars(holder.password));
        holder.record_icon_ll.setBackgroundResource(color_list[holder.type - 1]);
        holder.icon.setImageResource(icon_list[holder.type - 1]);
        holder.favourite_btn.setImageResource(fav[fwhich]);
        // A reused holder may still be in the revealed state, so each bind resets it to masked.
        holder.password_state = false;
        holder.show_btn.setImageResource(show[0]);

        // Views are only ever set to GONE here, never back to visible, which holds because
        // hidepassword is fixed for the adapter's lifetime.
        if(hidepassword)
        {
            holder.password_tv.setVisibility(View.GONE);
            holder.show_btn.setVisibility(View.GONE);
        }

        // Toggles between the masked stars and the plain password, keeping password_state in step
        // with the eye icon.
        holder.show_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.password_state) {
                    holder.password_tv.setText(getStars(holder.password));
                    holder.show_btn.setImageResource(show[0]);
                    holder.password_state = false;
                } else {
                    holder.password_tv.setText(holder.password);
                    holder.show_btn.setImageResource(show[1]);
                    holder.password_state = true;
                }
            }
        });

        holder.favourite_btn.setOnClickListener(new View.OnClickListener() {    //favourite button
            @Override
            public void onClick(View v) {
                if (holder.favourite == TRUE) {
                    // The whole record is rewritten: the decrypted fields are encrypted again, the
                    // note is passed as plain text, and only the favourite value changes.
                    Record record = new Record(holder.type, encription.encrypt(holder.name), encription.encrypt(holder.username), encription.encrypt(holder.password), holder.note, encription.encrypt(holder.other), FALSE);
                    db.updateRecord(holder.id, record);
                    holder.favourite_btn.setImageResource(fav[FALSE]);
                    holder.favourite = FALSE;
                    // Updating the backing map as well as the database keeps the new state when
                    // this row is bound again after scrolling.
                    obj.put(field_FAVOURITE, FALSE);
                    showMessege("Unfavourite", Toast.LENGTH_SHORT, 3);
                } else {
                    Record record = new Record(holder.type, encription.encrypt(holder.name), encription.encrypt(holder.username), encription.encrypt(holder.password), holder.note, encription.encrypt(holder.other), TRUE);
                    db.updateRecord(holder.id, record);
                    holder.favourite_btn.setImageResource(fav[TRUE]);
                    holder.favourite = TRUE;
                    obj.put(field_FAVOURITE, TRUE);
                    showMessege("Favourite", Toast.LENGTH_SHORT, 3);
                }
            }
        });

        // Builds the popup from R.menu.context_menu on each click and anchors it to the pressed
        // button.
        holder.popup_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MenuBuilder menuBuilder = new MenuBuilder(activity);
                MenuInflater menuInflater = new MenuInflater(activity);
                menuInflater.inflate(R.menu.context_menu, menuBuilder);
                MenuPopupHelper optionsMenu = new MenuPopupHelper(activity, menuBuilder, v);
                optionsMenu.setForceShowIcon(true);

                // Set Item Click Listener
                menuBuilder.setCallback(new MenuBuilder.Callback() {
                    @Override
                    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {

                        int id = item.getItemId();

                        // Each handled item returns true to consume the click; any other item
                        // returns false.
                        if (id == R.id.context_info) {
                            showDialog(holder.id);
                            return true;
                        } else if (id == R.id.context_modify) {
                            activity.setLayout(MainActivity.L_MODIFY);
                            activity.setModifyLayout(holder.id);
                            return true;
                        } else if (id == R.id.context_delete) {
                            doDeleteRecord(holder.id);
                            return true;
                        }

                        return false;
                    }

                    @Override
                    public void onMenuModeChange(MenuBuilder menu) {

                    }
                });

                // Display the menu
                optionsMenu.show();
            }
        });

        holder.copy_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Android before Honeycomb only has the older text ClipboardManager; newer
                    // versions put the password in a labelled ClipData.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(holder.password);
                    } else {
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        android.content.ClipData clip = android.content.ClipData.newPlainText("password", holder.password);
                        clipboard.setPrimaryClip(clip);
                    }
                    showMessege("Password Copied", Toast.LENGTH_SHORT, 3);

                } catch (Exception e) {
                    // A failure while copying appears as a toast showing the exception text, not
                    // as a crash.
                    showMessege(e.toString(), Toast.LENGTH_SHORT, 1);
                }
            }
        });

        // Tapping anywhere on the card opens the same details dialog as the Info menu item.
        holder.record_cv_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(holder.id);
            }
        });

        return convertView;
    }

    /**
     * Builds one '*' per character, so a 6-character password becomes six stars and an empty one
     * gives an empty string.
     */
    public String getStars(String p)
    {
        String stars = "";
        for (int i = 0, k = 0, l = p.length(); i < l; i++, k = 0) {
            while (k++ < 1)
                stars += "*";
        }
        return stars;
    }

    /**
     * Reads the record fresh from the database by id, then adds a title, a value and a spacer
     * TextView for each field that its type defines.
     */
    public void showDialog(int id) {

        final Dialog dialog = new Dialog(activity);                  //Display the record details in a dialog box
        dialog.setContentView(R.layout.detail);

        final LinearLayout parent_ll = dialog.findViewById(R.id.detail_parent_ll);
        TextView heading_tv = dialog.findViewById(R.id.detail_heading);
        ImageButton close_btn = dialog.findViewById(R.id.close);
        ImageView icon=dialog.findViewById(R.id.detail_record_icon);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String theme = prefs.getString("theme", "Light");           //getting the Theme of the app

        // The dialog uses the stored record rather than the list map, so it shows what DBHelper
        // currently holds.
        Record record = db.readRecord(id);

        // Both resource strings hold one group per type, separated by '@', and each group lists
        // fields separated by ','; type 2 takes the second group. The two lists are read side by
        // side, so they need the same number of entries.
        String[] data =activity.getResources().getString(R.string.groups_fields).split("@")[record.getType() - 1].split(",");
        String[] data_behavior=activity.getResources().getString(R.string.groups_fields_behavior).split("@")[record.getType() - 1].split(",");

        heading_tv.setText("Details");
        icon.setImageResource(icon_list[record.getType()-1]);               //set the icon

        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // index of the next "other" sub-field, 1-based
        int other_count=1;

        for (int i = 0; i < data.length; i++) {

            String field_name = data[i];
            String field_behavior=data_behavior[i];
            // other_count is read before it is increased, so the first other field gets piece 1
            // and the next gets piece 2.
            String field_value=getFieldValue(field_behavior,other_count,record);
            if(field_behavior.equals(field_OTHER))
            {
                other_count++;
            }

            TextView heading_field_title_tv = new TextView(activity);
            heading_field_title_tv.setLayoutParams(new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.WRAP_CONTENT));
            heading_field_title_tv.setTextColor(activity.getResources().getColor(color_list[record.getType() - 1]));
            // getDimension already gives pixels, so the size is applied in PX units.
            heading_field_title_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.detail_field_heading_size));
            heading_field_title_tv.setText(field_name);

            parent_ll.addView(heading_field_title_tv);

            TextView field_value_tv = new TextView(activity);
            field_value_tv.setLayoutParams(new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.WRAP_CONTENT));
            // Value text is coloured for the theme preference; anything other than "Light" gets
            // the dark text colour.
            field_value_tv.setTextColor(activity.getResources().getColor((theme.equals("Light")) ? R.color.text_light : R.color.text_dark));
            field_value_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.detail_field_value_size));

            // The other fields of a website record are drawn as underlined, tappable links.
            if(record.getType()==4 && field_behavior.equals(field_OTHER)) {               // Type = 'Website'
                field_value_tv.setText(field_value);
                field_value_tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url=field_value;
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                if(!url.contains("http")) {
                                    url = "http://" + url;
                                }
                                i.setData(Uri.parse(url));
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(i);
                            }
                        });
                field_value_tv.setTextColor(activity.getResources().getColor(R.color.c3));
                field_value_tv.setPaintFlags(field_value_tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }
            else {
                field_value_tv.setText(field_value);
            }

            parent_ll.addView(field_value_tv);

            TextView dummy = new TextView(activity);
            dummy.setLayoutParams(new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.WRAP_CONTENT));
            dummy.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.detail_field_heading_size));

            parent_ll.addView(dummy);   //spacer between fields
        }

        dialog.show();
    }

    /**
     * Picks the record field named by a behaviour string; every field except note is decrypted
     * first.
     */
    private String getFieldValue(String field,int other_count,Record record)
    {
        switch(field)
        {
            case field_NAME:
            {
                return encription.decrypt(record.getName());
            }
            case field_USERNAME:
            {
                return encription.decrypt(record.getUsername());
            }
            case field_PASSWORD:
            {
                return encription.decrypt(record.getPassword());
            }
            case field_NOTE:
            {
                return record.getNote();      // note field is stored unencrypted
            }
            case field_OTHER:
            {
                // With other_count past the last piece, control falls out of the switch and an
                // empty string is returned. Unknown behaviors also return an empty string.
                String other[] = encription.decrypt(record.getOther()).split("_____");
                if(other_count-1<other.length)
                {
                    return other[other_count-1];
                }
            }
        }

        return "";
    }

    /**
     * Only the length argument matters: LENGTH_LONG gives a long toast and any other value a short
     * one.
     */
    public void showMessege(String msg, int d, int a) {
        int duration = Toast.LENGTH_SHORT;
        if (d == Toast.LENGTH_LONG) {
            duration = Toast.LENGTH_LONG;
        }
        Toast.makeText(activity, msg, duration).show();
    }

    /**
     * A missing key reads as false, so the first toggle selects the row and the second clears it.
     */
    public void toggleSelection(int position) {
        selectView(position, !selectedItemIds.get(position));
    }

    // Remove selection after unchecked
    public void removeSelection() {
        // Swapping in a new empty array clears all selections at once.
        selectedItemIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    // Item checked on selection
    public void selectView(int position, boolean value) {
        // Unselected positions are deleted rather than stored as false, which keeps
        // getSelectedCount equal to the number selected.
        if (value)
            selectedItemIds.put(position, value);
        else
            selectedItemIds.delete(position);
        notifyDataSetChanged();
    }

    // Get selected items ids
    public SparseBooleanArray getSelectedItemIds() {
        return selectedItemIds;
    }

    // Get number of selected items
    public int getSelectedCount() {
        return selectedItemIds.size();
    }

    /**
     * Holds the views of one row and the decrypted values of the entry last bound to it; the
     * listeners read these fields when clicked.
     */
    private class ViewHolder {

        TextView name_tv;
        TextView username_tv;
        TextView password_tv;
        ImageView icon;
        LinearLayout record_icon_ll;
        ImageButton copy_btn;
        ImageButton show_btn;
        ImageButton favourite_btn;
        ImageButton popup_btn;
        CardView record_cv_parent;

        String name;
        String username;
        String password;
        String note;
        String other;
        int type;
        int favourite;
        int id;
        /**
         * True while the plain password is shown instead of stars.
         */
        Boolean password_state;

    }

    /**
     * A case-insensitive substring test over the decrypted name, username, password and other, and
     * the plain note, checked in that order; the first match returns true.
     */
    private boolean checkIfContains(HashMap h,CharSequence constraint) {

        if(encription.decrypt(h.get(field_NAME).toString()).toLowerCase().contains(constraint.toString().toLowerCase()))
        {
            return true;
        }
        else if(encription.decrypt(h.get(field_USERNAME).toString()).toLowerCase().contains(constraint.toString().toLowerCase()))
        {
            return true;
        }
        else if(encription.decrypt(h.get(field_PASSWORD).toString()).toLowerCase().contains(constraint.toString().toLowerCase()))
        {
            return true;
        }
        else if(h.get(field_NOTE).toString().toLowerCase().contains(constraint.toString().toLowerCase()))
        {
            return true;
        }
        else if(encription.decrypt(h.get(field_OTHER).toString()).toLowerCase().contains(constraint.toString().toLowerCase()))
        {
            return true;
        }
        return false;
    }

    /**
     * Android's Filter runs performFiltering on a worker thread and publishResults on the UI
     * thread, so only publishResults changes filteredList.
     */
    private class PasswordFilter extends Filter{

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // An empty or null query returns list itself, so filteredList points at the full list
            // again.
            if (constraint != null && constraint.length() > 0) {
                ArrayList<HashMap> filterList = new ArrayList<>();
                for (HashMap h : list) {
                    if (checkIfContains(h, constraint)) {
                        filterList.add(h);
                    }
                }

                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = list.size();
                results.values = list;
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {
            // Swapping the reference and notifying makes getCount, getItem and getView read the
            // new results.
            filteredList = (ArrayList<HashMap>) results.values;
            notifyDataSetChanged();
        }
    }
}
