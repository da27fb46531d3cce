/*
 * Holds one named lookup list as two item lists, ro and en, and turns it into arrays or reordered
 * copies for display and storage. Several methods assume the two lists line up, either by index or
 * by id.
 */
package com.hm.eJobsUsers.nomenclatoare;

import com.hm.eJobsUsers.data.NomenclatorResult;

import java.util.ArrayList;

public class nomenclator {

	public String id;

	public ArrayList<nomenclatorObj> itemsRo = new ArrayList<nomenclatorObj>();
	public ArrayList<nomenclatorObj> itemsEn = new ArrayList<nomenclatorObj>();
	
	
	public nomenclator(String id){
		this.id = id;
	}

	/* reorders the items so that a fixed set of ids comes first */
	public nomenclator getOrderedData() {

		// Builds a copy whose first seven entries are the listed ids, in that order, looked up by
		// id in each language. An id that is absent adds null. The remaining items follow in their
		// original order, paired by index, so itemsEn must be at least as long as itemsRo.
		nomenclator ret = new nomenclator(id);
		int idsUpfront[] = new int[]{1,14,34,21,15,16,10};
		
		ret.itemsEn = new ArrayList<>();
		ret.itemsRo = new ArrayList<>();
		
		for(int i = 0; i < idsUpfront.length; i++){
			ret.itemsEn.add(getENBasedOnRo(idsUpfront[i] + ""));
			ret.itemsRo.add(getItemBasedOnid(idsUpfront[i] + ""));
		}
		
		for(int j = 0; j < itemsRo.size(); j++){
			
			if(isInArr(itemsRo.get(j).id, idsUpfront)) continue;
			
			ret.itemsRo.add(itemsRo.get(j));
			ret.itemsEn.add(itemsEn.get(j));
		}
		
		return ret;
	}



	/**
	 * Matches by decimal text, so an id "01" does not match 1.
	 */
	private boolean isInArr(String intid, int[] arr){

		for(int i = 0; i < arr.length; i++){

			if((arr[i] + "").equalsIgnoreCase(intid)){
				return true;
			}

		}

		return false;
	}

	private nomenclatorObj getItemBasedOnid(String _id) {

		for (nomenclatorObj iterate : itemsRo) {
			if (iterate.id.equalsIgnoreCase(_id)) {
				return iterate;
			}
		}

		return null;
	}

    /**
     * Copies both lists into arrays of the same length and order, keeping only id and content.
     */
    public NomenclatorResult getSingletonData() {

		NomenclatorResult ret = new NomenclatorResult();
		ret.ro = new NomenclatorResult.NomenclatorItem[itemsRo.size()];
		ret.en = new NomenclatorResult.NomenclatorItem[itemsEn.size()];

		for(int i = 0; i < itemsRo.size(); i++){
			ret.ro[i] = ret.createItem(itemsRo.get(i).id, itemsRo.get(i).content);
		}

		for(int i = 0; i < itemsEn.size(); i++){
			ret.en[i] = ret.createItem(itemsEn.get(i).id, itemsEn.get(i).content);
		}


		return ret;
    }

	public nomenclatorObj getENBasedOnRo(String _id) {

		for (nomenclatorObj iterate : itemsEn) {
			if (iterate.id.equalsIgnoreCase(_id)) {
				return iterate;
			}
		}

		return null;
	}

	/**
	 * Indices line up with getNume, since both read itemsRo.
	 */
	public String[] getIduri(){
		String[] ret = new String[itemsRo.size()];

		for(int i = 0; i < itemsRo.size(); i++){
			ret[i] = itemsRo.get(i).id;
		}

		return ret;
	}

	public String[] getNume(){
		String[] ret = new String[itemsRo.size()];

		for(int i = 0; i < itemsRo.size(); i++){
			ret[i] = itemsRo.get(i).content;
		}

		return ret;
	}


	public String[] getNumeEn(){
		String[] ret = new String[itemsEn.size()];

		for(int i = 0; i < itemsEn.size(); i++){
			ret[i] = itemsEn.get(i).content;
		}

		return ret;
	}

}
