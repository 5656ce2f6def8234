package com.dralatro.phonetracker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of contacts, each with a checkbox bound to Contact.selected. The checkbox is not focusable,
 * so clicks on the rest of the row still reach the list's OnItemClickListener.
 */
public class CustomAdapter extends ArrayAdapter<Contact> {
	private final int layout;

	public CustomAdapter(Context context, int layout, List<Contact> contacts) {
		super(context, layout, contacts);
		this.layout = layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		final Contact contact = getItem(position);
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
		checkBox.setChecked(contact.isSelected());
		checkBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				contact.setSelected(((CheckBox) view).isChecked());
			}
		});
		((TextView) convertView.findViewById(R.id.name)).setText(contact.getName());
		((TextView) convertView.findViewById(R.id.phone)).setText(contact.phone);
		return convertView;
	}
}
