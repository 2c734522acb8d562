package com.at;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/** 
 *  ProductElement is used to represente ATParams product and is filled by using xt_addProduct(String...) func then added by using ATParams.xt_addProduct(ATProductElement) func.
 *@see ATParams#xt_addProduct(ATProductElement) xt_addProduct
 * */
public class ATProductElement extends HashMap<String, String> {

	/** <b>addProduct<br>
	 * Allow setting the chosen product (pdt) for an<br>
	 * specific product element. The Parameter must be<br>
	 * in the format cat1*cat2*prd*prdCode<br>
	 * If only the parameter "pdt" is specified</b> */
	public void addProduct(String pdt) {
		this.put(ATParams.KEY.PDT, pdt);
	}
	/**
	 * addProductQuantityForProduct used to<br>
	 * allow you to specify the quantity and everything <br>
	 * information related to the product<br> 
	 * @param qty specifies the quantity ordered for the product <br>
	 * @param ht determines the total product price including taxes<br>
	 * @param ttc setting determines the total product price not<br>
	 * <br> including taxes
	 *  */
	public void addProductQuantityForProduct(String qty , String ht ,String ttc) {
		// Quantity goes to qte, the second argument to mt and the third to mtht. Each has its
		// decimal comma turned into a point.
		put(ATParams.KEY.QTE , qty.replace(',', '.'));
		put(ATParams.KEY.MT , ht.replace(',', '.'));
		put(ATParams.KEY.MTHT , ttc.replace(',', '.'));
	}
/**
 * setDiscountForProduct used to allow you to get all discount and promotion<br>
 * associated with the product.<br>
 * @param dsc set the product discount amount<br>
 * @param dscht Determines the amount of product discount without taxes<br>
 * @param pcode specifies the promotion code associated with the product. <br>
 * */
	public void setDiscountForProduct(String dsc , String dscht ,String pcode) {
		setDiscountWithTaxes(dsc , dscht) ;
		put(ATParams.KEY.PCODE , pcode);
	}
	/**
	 * setDiscountWithTaxes  determin all discount info for the product <br>
	 * including taxes or notincluding taxes.
	 * */
	public void setDiscountWithTaxes(String dsc , String dscht) {
		put(ATParams.KEY.DSC, dsc.replace(',', '.'));
		put(ATParams.KEY.DSCHT, dscht.replace(',', '.'));
	}
/**
 * xt_addProduct fills this product element with the product,<br>
 * its quantity and amounts, and its discount info.<br>
 */

	public void xt_addProduct(String pdt , String qty ,String dsc , String mt, String dscht ,String ht ,String pcode){
		addProduct(pdt);
		// mt is used as the price and ht as the price without taxes.
		addProductQuantityForProduct(qty , mt , ht);		
		// dsc is used as the discount amount here. The promotion code is stored unchanged.
		setDiscountForProduct(dsc , dscht , pcode);	

	}
	/**
	 * The product's position is appended to each key, so index 2 turns "qte" into "qte2". Empty
	 * values are skipped.
	 */
	public String toString(int prdElCount) {
		StringBuffer sb = new StringBuffer();
	
		Set set = this.entrySet();
        Iterator itr = set.iterator();
        while (itr.hasNext()) {
            Map.Entry ent = (Map.Entry)itr.next();
            String key = (String)ent.getKey();
            String val = (String)ent.getValue();
            if(val!= null && val.length() > 0) {
                sb.append("&");
                sb.append(key);
                sb.append(prdElCount);
                sb.append("=");
                sb.append(URLEncoder.encode(val));
            }
        } 

		return sb.toString();
	}
	}
