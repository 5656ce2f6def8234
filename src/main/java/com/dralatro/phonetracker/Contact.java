package com.dralatro.phonetracker;

public class Contact {

	public String ID;
	public String name;
	public String phone;
	boolean selected;

	public Contact(String ID, String name, String phone, boolean selected) {
		this.ID = ID;
		this.name = name;
		this.phone = phone;
		this.selected = selected;
	}

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
