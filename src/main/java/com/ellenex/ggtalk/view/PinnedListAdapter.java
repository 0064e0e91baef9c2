/*
 * Adapter that joins several child adapters into one list and can place a header row before each
 * section. A position is resolved by walking the sections in insertion order and subtracting each
 * section's row count, which is its item count plus one when its header is visible. View type 0 is
 * reserved for headers, and each child's types are shifted past those of earlier sections so that
 * recycled views match. Header rows are disabled.
 */
package com.ellenex.ggtalk.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.ellenex.ggtalk.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PinnedListAdapter extends BaseAdapter {

	/**
	 * Keyed by section name in insertion order, which is the order rows appear in.
	 */
	public final Map<String, Adapter> sections = new LinkedHashMap<String,
	Adapter>();
	
	/**
	 * Header titles kept in the same order; getView indexes them by section number.
	 */
	public final ArrayAdapter<String> headers;

	public final static int TYPE_SECTION_HEADER = 0;
	
	/**
	 * Per-section header visibility, filled alongside sections in addSection.
	 */
	public Map<String, Boolean> headerVisiable ;
	
	public PinnedListAdapter(Context context) {
		headers = new ArrayAdapter<String>(context, R.layout.header_comment_hint);
		headerVisiable  = new HashMap<String, Boolean>();
	}
	
	public void addSection(String section,boolean visiable, Adapter adapter) {
		headers.add(section);
		headerVisiable .put(section, visiable);
		sections.put(section, adapter);
	}
	
	public Object getItem(int position) {
		// Example: section A is visible with 2 items and section B is hidden with 3. Position 0 is
		// "A", 1–2 are A's items 0–1, and 3–5 are B's items 0–2. Beyond the end the method returns
		// null.
		for (Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			// A hidden header takes no row, matching getCount and getView.
			int size = adapter.getCount();
			boolean visiable = headerVisiable.get(section);
			if(visiable)size++;
			
			if (position == 0&&visiable) return (section);
			if (position < size) return (adapter.getItem(visiable ? position - 1 : position));
			position -= size;
		}
		
		return (null);
	}
	
	public int getCount() {
		int total = 0;
		for (Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			total += adapter.getCount();
			if(headerVisiable.get(section)) total++;
		}
		return (total);
	}

	@Override
	public int getViewTypeCount() {
		// One type for headers plus the sum of the children's type counts.
		int total = 1;
		for (Adapter adapter : this.sections.values())
			total += adapter.getViewTypeCount(); 
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		// type starts at 1, past the header type, and grows by each earlier section's type count.
		// If A has 2 types, B's types start at 3. Beyond the end the method returns -1.
		int type = 1;
		for (Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount();
			boolean visiable = headerVisiable.get(section);
			if(visiable)size++;
			
			if (position == 0&&visiable) return TYPE_SECTION_HEADER;
			if (position < size) return (type + adapter.getItemViewType(visiable ? position - 1 : position));
			
			position -= size;
			type += adapter.getViewTypeCount();
		}
		
		return -1;
	}
	
	public boolean areAllItemsSelectable() { return false; }
	
	/**
	 * Each call walks the sections through getItemViewType to detect header rows.
	 */
	@Override
	public boolean isEnabled(int position) 
	{ return (getItemViewType(position) != TYPE_SECTION_HEADER); }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionnum = 0;
		for (Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount();
			boolean visiable = headerVisiable.get(section);
			if(visiable)size++;
			
			// sectionnum matches the header index because addSection fills headers and sections
			// together.
			if (position == 0&&visiable) return (headers.getView(sectionnum, convertView, parent));
			// without a visible header the section's items start at 0
			if (position < size) return (adapter.getView(visiable ? position - 1 : position, convertView, parent));
			
			position -= size;
			sectionnum++;
		}
		return (null);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the flat position.
		return (position);
	}
	
}
