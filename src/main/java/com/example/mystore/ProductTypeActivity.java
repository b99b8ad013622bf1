/*
 * Shows a three-level category tree that arrives in the launching intent, lets the user pick one
 * category, writes its id and name through SharedPreferencesUtil, and finishes. onCreate reads a
 * MapTypeList from the "bundle" extra, copies its "map" list into Level1/Level2/Level3 holders,
 * and gives them to MainAdapter. A choice is stored in three places: the group click listener, the
 * touch listener of a leaf second-level row, and the item click listener handed to the adapter.
 * That item listener indexes with firstPosition and secondPosition, which getSecondLevleView
 * overwrites each time it draws a second-level row.
 */
package com.example.mystore;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.example.adapter.ThreeLevelExpandableAdapter;
import com.example.base.BaseActivity;
import com.example.entity.MapTypeList;
import com.example.entity.ProductType;
import com.example.tool.SharedPreferencesUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valteren.mystore.R;

import java.util.ArrayList;
import java.util.List;

public class ProductTypeActivity extends BaseActivity {
	private Bundle bundle;
	/** 类型的列表 */
	private List<ProductType> typeList;
	/** 序列化列表 */
	private MapTypeList mapList;
	/** list 一级item容器 */
	private ArrayList<Level1> items;
	@ViewInject(R.id.list)
	private ExpandableListView listView;
	/**
	 * Both are replaced by getSecondLevleView, so they hold the group and child positions of the
	 * second-level row drawn most recently.
	 */
	private int firstPosition = 99, secondPosition = 99;
	private int childP = 0;// 给二级 跳转请求设置ID
	private int groupP = 0;// 给一级 跳转请求设置ID

	/**
	 * Built in onCreate and passed to the MainAdapter constructor; its position argument indexes
	 * the Level3 list under firstPosition/secondPosition.
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_type);
		ViewUtils.inject(this);
		setTitleBar(100); //初始化布局

		// Must run before the loop below, which adds to items; the other containers it creates are
		// replaced from the intent right after.
		init();//初始化数据
		// A null indicator removes the default expand arrow from group rows.
		listView.setGroupIndicator(null);

		// The extras must hold a MapTypeList under "bundle" whose map has a "map" entry; if either
		// is missing, the loop throws a NullPointerException.
		bundle = getIntent().getExtras();
		mapList = (MapTypeList) bundle.get("bundle");
		typeList = mapList.getMap().get("map");
		// 获取类型列表
		for (int i = 0; i < typeList.size(); i++) { // 添加数据
			// Each ProductType becomes a Level1 at the same index, so group position i in the list
			// maps to typeList index i.
			Level1 level1 = new Level1();
			level1.title = typeList.get(i).getName();
			level1.term_id = typeList.get(i).getTerm_id();
			items.add(level1);
			// getTerm() must return a list, not null; an empty list leaves a group with no second
			// level. For example, a type with two subtypes, the first having three children,
			// yields one Level1, two Level2 and three Level3 under the first.
			int size1 = typeList.get(i).getTerm().size();
			if (size1 != 0) {// 子分类不为null
				for (int j = 0; j < size1; j++) {
					Level2 level2 = new Level2();
					level2.title = typeList.get(i).getTerm().get(j).getName();
					level2.term_id = typeList.get(i).getTerm().get(j).getTerm_id();
					level1.child.add(level2);
					int size2 = typeList.get(i).getTerm().get(j).getTerm().size();
					if (size2 != 0) {
						for (int k = 0; k < size2; k++) {
							Level3 level3 = new Level3();
							level3.title = typeList.get(i).getTerm().get(j).getTerm().get(k).getName();
							level3.term_id = typeList.get(i).getTerm().get(j).getTerm().get(k).getTerm_id();
							level2.child.add(level3);
						}
					}
				}
			}

		}

		mOnItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			// parent 三级item的容器 ，view是每个三级item布局 "布局中包含详细的分类的名称"，ps:position是第三级分类中每个分类的位置.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//将分类名称跟对应的id 存放于sharedprererences
				String typeId = items.get(firstPosition).child.get(secondPosition).child.get(position).term_id;
				// The id and the name are stored with two separate calls, id first.
				SharedPreferencesUtil.writeTypeIdMe(typeId,getApplicationContext());
				SharedPreferencesUtil.writeTypeName(items.get(firstPosition).child.get(secondPosition).child.get(position).title,getApplicationContext());

				finish();
			}
		};

		MainAdapter mMainAdapter = new MainAdapter(this, mOnItemClickListener);
		listView.setAdapter(mMainAdapter);


		// A group whose own row, or whose first second-level row, is a leaf is chosen on click;
		// any other group just expands.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {  //partent组点击监听事件
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				Log.i("item", "" + items);
				// With no second-level rows, the group's own id and title are the choice.
				if (items.get(groupPosition).child.size() == 0) { //如果一级item没有二级item

					SharedPreferencesUtil.writeTypeIdMe(items.get(groupPosition).term_id,
							ProductTypeActivity.this);
					SharedPreferencesUtil.writeTypeName(items.get(groupPosition).title,
							ProductTypeActivity.this);
					finish();
				} else if (items.get(groupPosition).child.get(0).child.size() == 0){ // 如果一级item没有三级item，实现跳转

					// The group's first second-level row, a leaf, is the choice (the row drawn last,
					// childP, may be another group's, beyond this group's rows).
					SharedPreferencesUtil.writeTypeIdMe(items.get(groupPosition).child.get(0).term_id,
							ProductTypeActivity.this);
					SharedPreferencesUtil.writeTypeName(items.get(groupPosition).child.get(0).title,
							ProductTypeActivity.this);
					finish();

				}
				// Returning false lets the list expand the group; in the two finishing branches
				// the screen is already closing.
				return false;  //为false 的时候展开，true的时候不展开
			}
		});

	}

	/**
	 * Gives every field a fresh empty value, so items starts empty on each create.
	 */
	public void init() {
		bundle = new Bundle();
		typeList = new ArrayList<ProductType>();
		mapList = new MapTypeList();
		items = new ArrayList<Level1>();
	}

	/**
	 * 三级适配器
	 */

	class MainAdapter extends ThreeLevelExpandableAdapter {

		public MainAdapter(Context context, AdapterView.OnItemClickListener litener) {
			super(context,litener);
		}

		@Override
		public int getGroupCount() {
			// Counts typeList while rows come from items; the onCreate loop keeps both the same
			// length.
			return typeList.size();   //得到父item的个数
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Zero for a group built from a type with no subtypes.
			ArrayList<Level2> child = items.get(groupPosition).child;  //得到一部分类下 二部分类的个数
			return child.size();
		}

		@Override
		public Level1 getGroup(int groupPosition) {

			return items.get(groupPosition);
		}

		@Override
		public Level2 getChild(int groupPosition, int childPosition) {

			return items.get(groupPosition).child.get(childPosition);  //一级分类中对象的二级分类

		}

		@Override
		public long getGroupId(int groupPosition) {

			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {

			return 0;
		}

		@Override
		public boolean hasStableIds() {

			return true;
		}
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
								 View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in the tag, so the text view is injected only
			// once, on inflation.
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.layout_parent, null);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Level1 parent2 = getGroup(groupPosition);
			holder.tv.setText(parent2.title);
			// groupP records the group drawn most recently.
			groupP = groupPosition;
			holder.tv.setTag(groupPosition);

			return convertView;
		}

		class ViewHolder {
			@ViewInject(R.id.parent_textview)
			TextView tv;

		}

		@Override
		public int getThreeLevelCount(int firstLevelPosition, int secondLevelPosition) {
			// Zero means the second-level row is a leaf and is chosen by its touch listener.
			return getGroup(firstLevelPosition).child.get(secondLevelPosition).child.size();
		}

		@Override
		public View getSecondLevleView(int firstLevelPosition,
									   int secondLevelPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// Rows reuse the group layout and find the text view on every bind instead of using a
			// holder.
			if (convertView == null)
				convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.layout_parent, null);


			firstPosition = firstLevelPosition;
			secondPosition = secondLevelPosition;
			// Final so the touch listener below captures this row's Level2; a new listener is set
			// on each bind, so a recycled view always acts for its current row.
			final Level2 level2 = getChild(firstLevelPosition, secondLevelPosition);
			TextView tv = (TextView) convertView.findViewById(R.id.parent_textview);
			tv.setText(level2.title);

			// childP records the second-level position drawn most recently.
			childP = secondPosition;
			//设置二级 点击监听事件
			tv.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// A leaf second-level row is stored and the screen finishes when the finger
					// lifts; a scroll of the list cancels the touch instead.
					if (level2.child.size()==0 && event.getAction() == MotionEvent.ACTION_UP){ //如果没有孩子节点 点击跳转

						SharedPreferencesUtil.writeTypeIdMe(level2.term_id,
								ProductTypeActivity.this);
						SharedPreferencesUtil.writeTypeName(level2.title,
								ProductTypeActivity.this);
						finish();

					}
					// A leaf row takes the touch, so that its lift comes here; any other row leaves
					// it to the list.
					return level2.child.size()==0;
				}
			});




			return convertView;

		}

		@Override
		public View getThreeLevleView(int firstLevelPosition, int secondLevelPosition,
									  int ThreeLevelPosition, View convertView, ViewGroup parent) {
			// The title comes from the Level3 at the given three positions; clicks are not set
			// here but go to the adapter's item listener.
			if (convertView == null) {
				convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.layout_parent, null);
			}
			Level3 level3 = getGrandChild(firstLevelPosition, secondLevelPosition, ThreeLevelPosition);
			TextView tv = (TextView) convertView.findViewById(R.id.parent_textview);
			tv.setText(level3.title);


			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public Level3 getGrandChild(int groupPosition, int childPosition,
									int grandChildPosition) {
			// Goes through getChild, so a position past either list throws
			// IndexOutOfBoundsException.
			return getChild(groupPosition, childPosition).child.get(grandChildPosition);

		}

	}

	/**
	 * Holders are filled once in onCreate; the constructor makes child an empty list, so the count
	 * methods never see null.
	 */
	class Level1 {
		String term_id;
		String title;
		ArrayList<Level2> child;

		Level1() {
			child = new ArrayList<Level2>();
		}
	}

	class Level2 {
		String term_id;
		String title;
		ArrayList<Level3> child;

		Level2() {
			child = new ArrayList<Level3>();

		}
	}

	/**
	 * Has no child list, so the tree stops at three levels.
	 */
	class Level3 {
		String title;
		String term_id;
	}
}
