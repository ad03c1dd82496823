/*
 * Feeds a ListView with password records held as maps of stored strings, most of them encrypted
 * with a key built from the master password. getView decrypts each row into a reused ViewHolder,
 * draws a card coloured by record type and wires buttons to show or hide the password, copy it,
 * toggle favourite and open a popup menu for info, modify and delete. Favourite toggles and
 * deletes write through DBHelper and also change the in-memory list, so rows stay in step without
 * a reload. showDialog reads the record again from the database and builds a detail dialog from
 * per-type string resources. A SparseBooleanArray separately tracks selected positions.
 */
package com.pelravel.password;

import android.app.Dialog;
import android.content.ClipData;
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
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class ListViewAdapter extends BaseAdapter
{
	// Variables
	private static final String field_ID="id";
	/**
	 * These keys are used both to read the row maps and as behaviour names in the
	 * groups_fields_behavior resource, because getFieldValue switches on the same strings.
	 */
	private static final String field_TYPE="type";
	private static final String field_NAME="name";
	private static final String field_USERNAME="username";
	private static final String field_PASSWORD="password";
	private static final String field_NOTE="note";
	private static final String field_OTHER="other";
	private static final String field_FAVOURITE="favourite";

	private final MainActivity activity;
	/**
	 * Each row map is read with get(...).toString(), so every key used by getView must be present
	 * and non-null. The reference is the caller's list, so delete and the favourite toggle change
	 * that list too.
	 */
	public ArrayList<HashMap> list;
	DBHelper db;

	/**
	 * Indexed by type-1, so type must be 1 to 5; for example type 4 gives website2 and c4, while
	 * type 0 or 6 throws ArrayIndexOutOfBoundsException.
	 */
	private final int[] icon_list = {R.drawable.email2, R.drawable.device2, R.drawable.social2, R.drawable.website2, R.drawable.card2};
	/**
	 * Index 0 is drawn when the favourite flag equals TRUE (0), and index 1 otherwise.
	 */
	private final int[] fav={R.drawable.favourite,R.drawable.unfavourite};
	/**
	 * show[0] is drawn while the password is masked, and show[1] while it is shown in plain text.
	 */
	private final int[] show={R.drawable.show,R.drawable.hide};
	private final int[] color_list={R.color.c1, R.color.c2, R.color.c3, R.color.c4, R.color.c5};

	/**
	 * Favourite flag codes: 0 means favourite and 1 means not.
	 */
	final int FALSE=1;
	final int TRUE=0;
	/**
	 * When true, getView hides the password text and its show button in each row it binds.
	 */
	Boolean hidepassword=false;
	String master_password;
	Encription encription;

	private SparseBooleanArray selectedItemIds;

	/**
	 * One Encription is built here and reused, both to decrypt rows and to encrypt them again on a
	 * favourite toggle.
	 */
	public ListViewAdapter(String master_password, MainActivity activity, ArrayList<HashMap> list, Boolean hidepassword)
	{
		this.master_password=master_password;
		encription=new Encription(master_password);

		this.activity=activity;
		this.list=list;
		this.hidepassword=hidepassword;
		db=new DBHelper(activity);

		selectedItemIds=new SparseBooleanArray();
	}

	@Override
	public int getCount()
	{
		return this.list.size();
	}

	@Override
	public String getItem(int position)
	{
		// Returns the record id as a string, not the row map.
		return list.get(position).get(field_ID).toString();
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	public void gotoModify(int position)
	{
		// Integer.parseInt throws NumberFormatException if the stored id is not numeric.
		int id =Integer.parseInt(list.get(position).get(field_ID).toString());
		// The layout is switched before the id is passed on, the same order the popup's modify
		// action uses.
		activity.setLayout(MainActivity.L_MODIFY);
		activity.setModifyLayout(id);
	}


	/**
	 * The database row is removed first, then the list entry. Later positions shift down by one,
	 * and notifyDataSetChanged makes the ListView rebind them.
	 */
	public void delete(int position)
	{
		String id=list.get(position).get(field_ID).toString();
		db.deleteRecord(Integer.parseInt(id));
		list.remove(position);
		notifyDataSetChanged();
	}
	/**
	 * Nothing is deleted unless Yes is pressed; No just closes the dialog.
	 */
	public void doDeleteRecord(final int position)
	{
		new AlertDialog.Builder(activity).setTitle("Alert").setMessage("Are you sure to DELETE this record?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						delete(position);
						showMessege("Record deleted.", Toast.LENGTH_SHORT,2);
					}
				}).setNegativeButton("No",null).show();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// Getting list_item
		LayoutInflater inflater=activity.getLayoutInflater();

		final ViewHolder viewHolder;
		// Views are inflated and looked up only for a new row. A recycled row gets its holder back
		// from the tag.
		if(convertView==null)
		{
			convertView=inflater.inflate(R.layout.record_view2,null);
			viewHolder=new ViewHolder();

			viewHolder.record_cv_parent=convertView.findViewById(R.id.record_cv_parent);
			viewHolder.name_tv=convertView.findViewById(R.id.record_name);
			viewHolder.username_tv=convertView.findViewById(R.id.record_username);
			viewHolder.password_tv=convertView.findViewById(R.id.record_password);
			viewHolder.icon=convertView.findViewById(R.id.record_icon);
			viewHolder.record_icon_ll=convertView.findViewById(R.id.record_icon_ll);
			viewHolder.copy_btn=convertView.findViewById(R.id.record_password_copy);
			viewHolder.show_btn=convertView.findViewById(R.id.record_password_show);
			viewHolder.favourite_btn=convertView.findViewById(R.id.record_favourite);
			viewHolder.popup_btn=convertView.findViewById(R.id.record_popup);

			convertView.setTag(viewHolder);
			convertView.setLongClickable(true);
		}
		else
			viewHolder = (ViewHolder)convertView.getTag();

		// Getting a record
		final HashMap<String, Object> map=list.get(position);
		// Every field is read again here because a recycled holder may still carry another row's
		// values. Note is the one text field kept as stored, with no decryption.
		viewHolder.id=Integer.parseInt(map.get(field_ID).toString());
		viewHolder.type=Integer.parseInt(map.get(field_TYPE).toString());
		viewHolder.name=encription.decrypt(map.get(field_NAME).toString());
		viewHolder.username=encription.decrypt(map.get(field_USERNAME).toString());
		viewHolder.password=encription.decrypt(map.get(field_PASSWORD).toString());
		viewHolder.note=map.get(field_NOTE).toString();
		viewHolder.other=encription.decrypt(map.get(field_OTHER).toString());
		viewHolder.favourite=Integer.parseInt(map.get(field_FAVOURITE).toString());
		int fav_index=(viewHolder.favourite==TRUE)? 0 : 1;

		// Assigning values
		viewHolder.name_tv.setText(viewHolder.name);
		viewHolder.name_tv.setTextColor(activity.getResources().getColor(color_list[viewHolder.type-1]));
		viewHolder.username_tv.setText(viewHolder.username);
		// The masked form has the same length as the decrypted password.
		viewHolder.password_tv.setText(getStars(viewHolder.password));
		viewHolder.record_icon_ll.setBackgroundResource(color_list[viewHolder.type-1]);
		viewHolder.icon.setImageResource(icon_list[viewHolder.type-1]);
		viewHolder.favourite_btn.setImageResource(fav[fav_index]);

		// The reveal state is reset because a recycled row may have been left showing plain text.
		viewHolder.password_state=false;
		viewHolder.show_btn.setImageResource(show[0]);
		if(this.hidepassword)
		{
			viewHolder.password_tv.setVisibility(View.GONE);
			viewHolder.show_btn.setVisibility(View.GONE);
		}


		// Setting onClickListener to elements
		viewHolder.show_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(viewHolder.password_state)
				{
					viewHolder.password_tv.setText(getStars(viewHolder.password));
					viewHolder.show_btn.setImageResource(show[0]);
					viewHolder.password_state=false;
				}
				else
				{	viewHolder.password_tv.setText(viewHolder.password);
					viewHolder.show_btn.setImageResource(show[1]);
					viewHolder.password_state=true;
				}
			}
		});
		// Listeners read the holder when clicked, not when bound, so they act on whatever row the
		// holder currently shows.
		viewHolder.favourite_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(viewHolder.favourite==TRUE)
				{ // To remove from favourite
					// The whole record is rewritten. Decrypted fields are encrypted again with the
					// same key, and note is stored as read, without encryption.
					Record record = new Record(viewHolder.type, encription.encrypt(viewHolder.name), encription.encrypt(viewHolder.username),encription.encrypt(viewHolder.password), viewHolder.note, encription.encrypt(viewHolder.other), FALSE);
					db.updateRecord(viewHolder.id, record);
					viewHolder.favourite_btn.setImageResource(fav[1]);
					viewHolder.favourite=FALSE;
					// Updating the map keeps the in-memory row equal to the database, so a later
					// rebind shows the new state. An Integer is stored here, which still parses
					// through toString().
					map.put(field_FAVOURITE, FALSE);
					showMessege("Unfavourite", Toast.LENGTH_SHORT, 3);
				}
				else
				{ // To add as favourite
					Record record = new Record(viewHolder.type, encription.encrypt(viewHolder.name), encription.encrypt(viewHolder.username),encription.encrypt(viewHolder.password), viewHolder.note, encription.encrypt(viewHolder.other), TRUE);
					db.updateRecord(viewHolder.id, record);
					viewHolder.favourite_btn.setImageResource(fav[0]);
					viewHolder.favourite=TRUE;
					map.put(field_FAVOURITE, TRUE);
					showMessege("Favourite", Toast.LENGTH_SHORT, 3);
				}
			}
		});
		viewHolder.popup_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				MenuBuilder menuBuilder = new MenuBuilder(activity);
				MenuInflater inflater = new MenuInflater(activity);
				inflater.inflate(R.menu.context_menu, menuBuilder);
				MenuPopupHelper optionsMenu = new MenuPopupHelper(activity, menuBuilder, v);
				optionsMenu.setForceShowIcon(true);

				menuBuilder.setCallback(new MenuBuilder.Callback() {
					@Override
					public boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem menuItem) {
						switch (menuItem.getItemId()) {
							case R.id.context_info:
								showDialog(viewHolder.id);
								return true;
							case R.id.context_modify:
								activity.setLayout(MainActivity.L_MODIFY);
								activity.setModifyLayout(viewHolder.id);
								return true;
							case R.id.context_delete:
								// position is the one captured when this row was bound.
								doDeleteRecord(position);
								return true;

							default:
								return false;
						}
					}

					@Override
					public void onMenuModeChange(MenuBuilder menu) {
					}
				});
				optionsMenu.show();
			}
		});
		viewHolder.copy_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try
				{
					// Below Honeycomb only the older android.text.ClipboardManager exists. Newer
					// versions set a ClipData labelled password.
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
					{
						android.text.ClipboardManager clipboard = (android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setText(viewHolder.password);
					}
					else
					{
						android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText("password", viewHolder.password);
						clipboard.setPrimaryClip(clip);
					}
					showMessege("Password Copied", Toast.LENGTH_SHORT,3);
				}
				catch(Exception e)
				{
					// Any failure while copying is shown as a toast with the exception text,
					// instead of being thrown out of the click handler.
					showMessege(e.toString(), Toast.LENGTH_SHORT,1);
				}
			}
		});
		viewHolder.record_cv_parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(viewHolder.id);
			}
		});

		return convertView;
	}

	/**
	 * Builds one asterisk per character, so "abc" gives "***" and an empty string gives "".
	 */
	public String getStars(String s)
	{
		int length=s.length();
		String hidden="";
		for(int i=0;i<length;i++)
			hidden+="*";
		return hidden;
	}

	public void showDialog(int id)
	{
		final Dialog dialog = new Dialog(activity);
		dialog.setContentView(R.layout.detail);
		LinearLayout detail_parent_ll=dialog.findViewById(R.id.detail_parent_ll);
		TextView detail_heading=dialog.findViewById(R.id.detail_heading);
		ImageButton detail_close=dialog.findViewById(R.id.close);
		ImageView detail_record_icon=dialog.findViewById(R.id.detail_record_icon);

		// The theme preference defaults to "Light"; any other value makes field values use the
		// dark text colour.
		SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(activity);
		String theme=sp.getString("theme","Light");

		// Initialise values
		Record record=db.readRecord(id);

		// Each resource holds one group per type, separated by "@", with fields separated by ",".
		// Type 2 takes the second group of both strings. The two lists must match index for index,
		// or field_behaviors[i] can go out of range.
		String[] field_names=activity.getResources().getString(R.string.groups_fields).split("@")[record.getType()-1].split(",");
		String[] field_behaviors=activity.getResources().getString(R.string.groups_fields_behavior).split("@")[record.getType()-1].split(",");

		int[] strings = { R.string.email, R.string.device, R.string.social, R.string.website, R.string.card };
		detail_heading.setText(activity.getResources().getString(strings[record.getType()-1])+" Details");
		detail_record_icon.setImageResource(icon_list[record.getType()-1]);

 		detail_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// count is the 1-based segment of the "other" field that the next other-behaviour row will
		// show. It goes up only after such a row, so two other fields show segments 1 and 2.
		int count=1;
		for(int i=0;i<field_names.length;i++)
		{
			String name=field_names[i];
			String behavior=field_behaviors[i];

			final String field_value=getFieldValue(behavior,count,record);
			if(behavior.equals(field_OTHER))
				count++;


			TextView field_name_tv=new TextView(activity);
			field_name_tv.setLayoutParams(new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.WRAP_CONTENT));
			field_name_tv.setTextColor(activity.getResources().getColor(color_list[record.getType() - 1]));
			field_name_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.detail_field_heading_size));
			field_name_tv.setText(name);
			detail_parent_ll.addView(field_name_tv);

			TextView field_value_tv=new TextView(activity);
			field_value_tv.setLayoutParams(new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.WRAP_CONTENT));
			field_value_tv.setTextColor(
					activity.getResources().
							getColor((theme.equals("Light"))?R.color.text_light:R.color.text_dark));
			field_value_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.detail_field_value_size));
			// Only other-type fields of type 4 records become tappable, underlined links.
			if(record.getType()==4 && behavior.equals(field_OTHER)) // for website
			{
				field_value_tv.setText(field_value);

				field_value_tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String url=field_value;
						Intent intent=new Intent(Intent.ACTION_VIEW);
						if(!url.contains("http"))
							url="http://"+url;
						intent.setData(Uri.parse(url));
						// FLAG_ACTIVITY_NEW_TASK opens the link as a new task.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(intent);
					}
				});
				field_value_tv.setTextColor(activity.getResources().getColor(R.color.c3));
				field_value_tv.setPaintFlags(field_value_tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			}
			else
			{
				field_value_tv.setText(field_value);
			}

			detail_parent_ll.addView(field_value_tv);

			// spacing
			TextView spacer=new TextView(activity);
			spacer.setLayoutParams(new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.WRAP_CONTENT));
			spacer.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.detail_field_heading_size));
			detail_parent_ll.addView(spacer);
		}

		dialog.show();
	}

	/**
	 * Maps a behaviour name to the decrypted value from a freshly read Record; note is returned as
	 * stored. Other is decrypted and split on five underscores: with "a_____b", count 2 gives "b"
	 * and count 3 gives "". Any unknown behaviour also gives "".
	 */
	private String getFieldValue(String behavior, int count, Record record)
	{
		switch (behavior)
		{
			case field_NAME: return encription.decrypt(record.getName());
			case field_USERNAME: return encription.decrypt(record.getUsername());
			case field_PASSWORD: return encription.decrypt(record.getPassword());
			case field_NOTE: return record.getNote();
			case field_OTHER: String[] other=encription.decrypt(record.getOther()).split("_____");
				if(count-1<other.length)
					return other[count-1];
				else
					return "";
		}
		return "";
	}

	public void showMessege(String data, int duration, int type)
	{
		// Only duration decides: LENGTH_LONG is long, anything else is short.
		if(duration==Toast.LENGTH_LONG) // long
			Toast.makeText(activity, data, Toast.LENGTH_LONG).show();
		else
			Toast.makeText(activity, data, Toast.LENGTH_SHORT).show();
	}



	/**
	 * SparseBooleanArray.get returns false for an absent key, so the first toggle selects the
	 * position.
	 */
	public void toggleSelection(int position) {
		selectView(position, !selectedItemIds.get(position));
	}

	public void selectView(int position, boolean value)
	{
		// Only true entries are kept, so size() equals the number of selected positions.
		if (value)
			selectedItemIds.put(position, value);
		else
			selectedItemIds.delete(position);
		notifyDataSetChanged();
	}

	public void removeSelection() {
		// The array is replaced rather than cleared, so an array returned earlier by
		// getSelectedItemIds keeps its old entries.
		selectedItemIds = new SparseBooleanArray();
		notifyDataSetChanged();
	}

	/**
	 * Returns the live array, not a copy.
	 */
	public SparseBooleanArray getSelectedItemIds() {
		return selectedItemIds;
	}

	public int getSelectedCount() {
		return selectedItemIds.size();
	}

	/**
	 * Holds a row's views together with the decrypted values of the record it is bound to. Click
	 * listeners use these values for copy, reveal, favourite and the menu.
	 */
	private class ViewHolder
	{
		CardView record_cv_parent;
		LinearLayout record_icon_ll;
		ImageView icon;
		TextView name_tv;
		TextView username_tv;
		TextView password_tv;
		ImageButton copy_btn;
		ImageButton favourite_btn;
		ImageButton show_btn;
		ImageButton popup_btn;

		int id;
		int type;
		String name;
		String username;
		String password;
		String note;
		String other;
		int favourite;

		/**
		 * True while the password text shows plain text, and false while masked.
		 */
		Boolean password_state;


	}
}
