/*
 * Keeps category data in static fields shared by the whole process: two maps of category items,
 * split by type, and two category trees. loadCategories fills both maps from one list and sends
 * type "05" items to the secondary map; the add methods put in single items. The build methods
 * then look up an item by id and wrap its product list in a GroupedList with a computed total. The
 * set*Root methods reorder a tree's top-level list before storing it. clearAll drops everything,
 * and the build methods then return null until a map is filled again.
 */
package com.samsung.mediahub.common;

import com.samsung.mediahub.common.CommonStructure.CategoryItem;
import com.samsung.mediahub.common.CommonStructure.CategoryList;
import com.samsung.mediahub.common.CommonStructure.StoreCategory;
import com.samsung.mediahub.common.CommonStructure.GroupedList;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryCache {

	/**
	 * Both maps are keyed by categoryId and hold CategoryItem values. Each stays null until
	 * loadCategories or the matching add method creates it.
	 */
	public static HashMap primaryItems = null;
	public static HashMap secondaryItems = null;
	
	public static StoreCategory categoryRoot = null;
	public static StoreCategory secondaryCategoryRoot = null;
	
	public static StoreCategory getCategoryRoot() {
		return categoryRoot;
	}
	
	/**
	 * Returns null if the map is unset or the id is unknown. If the item has no positive count,
	 * the total comes from the list size. An empty list keeps the item's count and sets result
	 * code 9001. A size that is not a multiple of 32 is used as is (40 gives 40). A multiple of 32
	 * gets one added (64 gives 65).
	 */
	public static GroupedList buildPrimaryItemResult(String catId) {
		if(primaryItems == null) return null;
		
		CategoryItem item = (CategoryItem) primaryItems.get(catId);
		if(item == null) return null;
		
		GroupedList result = new GroupedList();
		ArrayList items = item.productList;
		if(item.count <= 0) {
			if(items.size() <= 0) {
				result.totalCount = item.count;
				result.resultCode = 9001;
			} else if (items.size() % 32 > 0 && items.size() % 32 < 32 ) {
				result.totalCount = items.size();
			} else {
				result.totalCount = items.size() + 1;
			}
		} else {
			// A positive count wins over the list size, but the whole list is still copied below.
			result.totalCount = item.count;
		}
			
		result.contentsList.addAll(items);
		return result;
	}
	
	/**
	 * While insertAllCategory runs, getCategoryRoot returns a fresh empty StoreCategory rather
	 * than the previous root. After that it returns the reordered argument itself.
	 */
	public static void setCategoryRoot(StoreCategory apiOutputCategoryList) {
		categoryRoot = new StoreCategory();
		insertAllCategory(apiOutputCategoryList);
		categoryRoot = apiOutputCategoryList;
	}
	
	public static void addPrimaryItem(CommonStructure.CategoryItem ci) {
		if(primaryItems == null) primaryItems = new HashMap();
		primaryItems.put(ci.categoryId, ci);
	}
	
	/**
	 * Replaces both maps, so earlier entries are lost. Each item's count is reset to 0, so the
	 * build methods fall back to the list-size rules. If two items share an id, the later one
	 * wins.
	 */
	public static void loadCategories(ArrayList categoryItemList) {
		primaryItems = new HashMap();
		secondaryItems = new HashMap();
		for(int i=0; i<categoryItemList.size(); i++) {
			((CategoryItem)categoryItemList.get(i)).count = 0;
			if(((CategoryItem)categoryItemList.get(i)).categoryType.equals("05")) {
				secondaryItems.put(((CategoryItem)categoryItemList.get(i)).categoryId, (CategoryItem)categoryItemList.get(i));
			} else {
				primaryItems.put(((CategoryItem)categoryItemList.get(i)).categoryId, (CategoryItem)categoryItemList.get(i));
			}
		}
	}
	
	public static StoreCategory getSecondaryCategoryRoot() {
		return secondaryCategoryRoot;
	}
	
	/**
	 * Differs from the primary version. An empty list gives total 0 with code 9001. Fewer than 32
	 * items gives the size. Any larger list is capped at 33 (50 items gives 33).
	 */
	public static GroupedList buildSecondaryItemResult(String catId) {
		if(secondaryItems == null) return null;
		
		CategoryItem item = (CategoryItem) secondaryItems.get(catId);
		if(item == null) return null;
					
		GroupedList result = new GroupedList();
		ArrayList items = item.productList;
		if(item.count <= 0) {
			if(items.size() <= 0) {
				result.totalCount = 0;
				result.resultCode = 9001;	
			} else if(items.size() < 32) {
				result.totalCount = items.size();
			} else {
				result.totalCount = 33;
			}
		} else {
			result.totalCount = item.count;
		}
		
		result.contentsList.addAll(items);
		
		return result;
	}
	
	public static void addSecondaryItem(CommonStructure.CategoryItem ci) {
		if(secondaryItems == null) secondaryItems = new HashMap();
		secondaryItems.put(ci.categoryId, ci);
	}

	public static void setSecondaryCategoryRoot(StoreCategory apiOutputCategoryList) {
		secondaryCategoryRoot = new StoreCategory();
		insertAllCategory(apiOutputCategoryList);
		secondaryCategoryRoot = apiOutputCategoryList;
	}
	
	
	public static void clearAll() {
		primaryItems = null;
		secondaryItems = null;
		
		categoryRoot = null;
		secondaryCategoryRoot = null;
	}
	
	/**
	 * Builds a new top-level order: a hidden "-1" entry, then the entries that are not type 01 or
	 * 04 in their original order, then a hidden "-2" entry, then the 01 and 04 entries in their
	 * original order. For example, [A(02), B(01), C(03), D(04)] becomes [-1, A, C, -2, B, D].
	 */
	private static void insertAllCategory(StoreCategory root) {
		ArrayList apiOutputCategoryValues = new ArrayList();
		ArrayList apiOutputCategorySubValues = new ArrayList();
		
		ArrayList apiOutputCategoryList = root.categoryList;

		CategoryList categoryAll = new CategoryList();
		categoryAll.categoryId = "-1";
		categoryAll.visible = false;
		apiOutputCategoryValues.add(0, categoryAll);
		
		for(int i=0; i<apiOutputCategoryList.size(); i++) {
			// If the Category Type is 01 or 04, we need to pick the item out.
			if(((CategoryList)apiOutputCategoryList.get(i)).categoryType.equals("01") || 
					((CategoryList)apiOutputCategoryList.get(i)).categoryType.equals("04")) {
				apiOutputCategorySubValues.add((CategoryList)apiOutputCategoryList.get(i));
			} else {
				apiOutputCategoryValues.add((CategoryList)apiOutputCategoryList.get(i));
			}
		}
		
		CategoryList categoryMine = new CategoryList();
		categoryMine.categoryId = "-2";
		categoryMine.visible = false;
		apiOutputCategoryValues.add(categoryMine);
		
		
		// save CategoryList Type 01 and 04 temporary and add them to apiOutputCategoryValues again FIFO
		apiOutputCategoryValues.addAll(apiOutputCategorySubValues);
		
		// The root is given the new list. The list it held before is not changed.
		root.categoryList = apiOutputCategoryValues;
	}
}
