/*
 * Builds an in-memory list of specs, each holding its second-level entries, from the product
 * passed in and from the add form. It shows them flattened to one row per entry. specs is the
 * model, and showRows rebuilds values and owners from it after every change. The adapter draws row
 * i from values.get(i) and owners.get(i). Save writes specs as JSON with upper-camel-case keys to
 * shared preferences, or an empty string when there are none, and then closes the screen.
 */
package com.example.mystore;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.base.BaseActivity;
import com.example.entity.BJ_GuiGe;
import com.example.entity.GUIGE_SER;
import com.example.entity.GuiGe2;
import com.example.entity.GuiGeValue;
import com.example.entity.GuiGe_Params;
import com.example.tool.SharedPreferencesUtil;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.valteren.mystore.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The goods editor's specs: a spec (type and name, such as 颜色 红色) with second-level specs (type, name and stock,
 * such as 尺码 M 10) under it; rows are added and deleted, and saving hands them to the goods editor as its itemStd
 * JSON (RuntAddGoodActivity sends it to item/addItemStd). Editing starts from the product's specs ("bundle").
 */
public class GuiGeActivity2 extends BaseActivity {
	/**
	 * The model: each spec holds its entries in getItem(), and a spec is dropped once its last
	 * entry is deleted.
	 */
	private final List<GuiGe_Params> specs = new ArrayList<GuiGe_Params>();
	/** The shown rows: each second-level spec with the spec it is under. */
	private final List<GuiGeValue> values = new ArrayList<GuiGeValue>();
	/**
	 * Parallel to values: owners.get(i) is the spec holding values.get(i), so both lists are
	 * always refilled together.
	 */
	private final List<GuiGe_Params> owners = new ArrayList<GuiGe_Params>();
	private ArrayAdapter<GuiGeValue> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guige2);
		setTitleBar(100);
		GUIGE_SER ser = (GUIGE_SER) getIntent().getSerializableExtra("bundle");
		if (ser != null && ser.getList() != null) {
			for (GuiGe2 g : ser.getList()) {
				List<GuiGeValue> item = new ArrayList<GuiGeValue>();
				if (g.getItem_std2() != null) {
					for (BJ_GuiGe b : g.getItem_std2()) {
						item.add(value(b.getName(), b.getItemStdType2(), b.getStore()));
					}
				}
				// A spec with no second-level specs still gets one entry, with an empty name and
				// type and the spec's own stock, so that it shows as a row and can be deleted.
				if (item.isEmpty()) {
					item.add(value("", "", g.getStdStore()));
				}
				GuiGe_Params p = new GuiGe_Params();
				p.setGuigeName(g.getStdType());
				p.setName(g.getStdName());
				p.setItem(item);
				specs.add(p);
			}
		}
		adapter = new ArrayAdapter<GuiGeValue>(this, R.layout.guige2_item, R.id.txt_guige, values) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				// position indexes both parallel lists, which showRows keeps the same length.
				GuiGe_Params p = owners.get(position);
				GuiGeValue v = values.get(position);
				((TextView) row.findViewById(R.id.txt_guige)).setText(p.getGuigeName() + "：" + p.getName() + "  "
						+ v.getName() + "：" + v.getGuigeName() + "  库存：" + v.getStore());
				row.findViewById(R.id.txt_del_guige).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						GuiGe_Params owner = owners.get(position);
						// The entry is removed from its spec, not from values, because showRows
						// rebuilds values from specs right after.
						owner.getItem().remove(values.get(position));
						if (owner.getItem().isEmpty()) {
							specs.remove(owner);
						}
						showRows();
					}
				});
				return row;
			}
		};
		((ListView) findViewById(R.id.list_guige)).setAdapter(adapter);
		findViewById(R.id.btn_add_guige).setOnClickListener(this);
		findViewById(R.id.btn_save_guige).setOnClickListener(this);
		showRows();
	}

	/**
	 * name goes into guigeName and type into name, which is why getView prints getName() before
	 * getGuigeName().
	 */
	private static GuiGeValue value(String name, String type, String store) {
		GuiGeValue v = new GuiGeValue();
		v.setGuigeName(name);
		v.setName(type);
		v.setStore(store);
		return v;
	}

	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString().trim();
	}

	private void showRows() {
		values.clear();
		owners.clear();
		for (GuiGe_Params p : specs) {
			for (GuiGeValue v : p.getItem()) {
				values.add(v);
				owners.add(p);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btn_add_guige) {
			String type = text(R.id.edit_guige_type), name = text(R.id.edit_guige_name);
			String store = text(R.id.edit_guige_store);
			// Stock must be digits only, so "10" passes while "-1", "1.5" and a blank field are
			// refused. The second-level name and type may stay empty.
			if (type.isEmpty() || name.isEmpty() || !store.matches("\\d+")) {
				Toast.makeText(this, "请填写规格名称、规格值和库存", Toast.LENGTH_SHORT).show();
				return;
			}
			GuiGe_Params owner = null;
			// Looks for an existing spec with the same type and name so the new entry joins it.
			// The loop does not stop at a match, so if several match, the last one wins.
			for (GuiGe_Params p : specs) {
				if (p.getGuigeName().equals(type) && p.getName().equals(name)) {
					owner = p;
				}
			}
			if (owner == null) {
				owner = new GuiGe_Params();
				owner.setGuigeName(type);
				owner.setName(name);
				owner.setItem(new ArrayList<GuiGeValue>());
				specs.add(owner);
			}
			owner.getItem().add(value(text(R.id.edit_guige_value2), text(R.id.edit_guige_type2), store));
			((EditText) findViewById(R.id.edit_guige_store)).setText("");
			showRows();
		} else if (v.getId() == R.id.btn_save_guige) {
			// UPPER_CAMEL_CASE makes Gson write the field guigeName under the key GuigeName.
			SharedPreferencesUtil.writeGuiGeValue(specs.isEmpty() ? "" : new GsonBuilder()
					.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create().toJson(specs), this);
			finish();
		}
	}
}
