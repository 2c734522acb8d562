/*
 * Serializable holder for one comic's data: ids, position in its collection, ids of the previous
 * and follow-up comics, products, rating, price, size and some display and date values. It has no
 * logic beyond plain getters and setters; a few fields are also public and read directly, for
 * example zaveLength, localizedPrice and publisherName by the selection panel. Getters return the
 * stored objects themselves, so changes to a returned Vector, array or Calendar change this comic.
 */
package com.ralvavan.playeranime;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Vector;

/**
 * Comic description used by the AFAve player: metadata, products and some display infos.
 */

public class AFAvePlayerComic implements Serializable {
	
	/**
	 * Checked during deserialization; changing it makes previously serialized comics fail to load
	 * with InvalidClassException.
	 */
	private static final long	   serialVersionUID		  = -8668315315562560782L;

	// Comic attributes
	private String				   artists;	
	private String		           ave;
	private Vector<String>		   categories;
	private String				   collection;
	private int					   collectionTrack;
	private String				   comicId;
	private int					   comicTrack;
	/**
	 * Id of the next comic; the selection panel treats null, empty and "null" as none and
	 * otherwise shows a next button that passes this value to backToLibrary.
	 */
	private String				   followComic;
	private Vector<String>		   keywords;
	private String				   language;
	/**
	 * The selection panel hides itself when this is null.
	 */
	private String				   mainProductId;
	private int					   nbPages;
	private String[]			   pagesPreviewsId;
	private String				   previousComic;
	private float				   percent;
	private Calendar			   publicationDate;
	/**
	 * The panel lights one star per whole unit of this value, up to five.
	 */
	private float				   rating;
	private String				   summary;
	private String				   title;	
	public String				   previewAveID;
	/**
	 * Shown divided by 1000000 with an "Mo" suffix and hidden when 0 or less; as an int it tops
	 * out near 2147 on that scale.
	 */
	public int					   zaveLength;
	/**
	 * Already formatted text, shown verbatim next to the buy button.
	 */
	public String				   localizedPrice;
	/**
	 * Distinct from publisher below; this is the one the selection panel displays.
	 */
	public String				   publisherName;
	
	// Products belonging to this comic
	private Vector<String>		   products;
	private String				   publisher;	
	/**
	 * False until a setter marks it.
	 */
	private boolean				   isBoughtCurrentAccount	  = false;

	// Temporary data
	private int					   _imageRessourceID		  = -1;
	/**
	 * Defaults of 98 x 133 until set otherwise.
	 */
	private int					   _pictWidth				  = 98;
	private int					   _pictHeight				  = 133;
	/**
	 * Source passed to URL for the cover download; when null the panel shows its placeholder image
	 * instead.
	 */
	protected String			   _imagePath;
	
	/**
	 * Starts empty rather than null.
	 */
	private String savedPictureURL = "";

	/**
	 * Both dates stay -1 until set.
	 */
	private long _downloadDate = -1;
	private long _lastreadDate = -1;

	// Accesseurs and modifiers
	public int getCollectionTrack() {
		return collectionTrack;
	}
	
	public void setCollectionTrack(int collectionTrack) {
		this.collectionTrack = collectionTrack;
	}
	
	public String getComicId() {
		return comicId;
	}
	
	public void setComicId(String comicId) {
		this.comicId = comicId;
	}
	
	public int getComicTrack() {
		return comicTrack;
	}
	
	public void setComicTrack(int comicTrack) {
		this.comicTrack = comicTrack;
	}
	
	public int getNbPages() {
		return nbPages;
	}
	
	public void setNbPages(int nbPages) {
		this.nbPages = nbPages;
	}
	
	/**
	 * Returns the stored array itself, not a copy.
	 */
	public String[] getPagesPreviewsId() {
		return pagesPreviewsId;
	}
	
	public void setPagesPreviewsId(String[] pagesPreviewsId) {
		this.pagesPreviewsId = pagesPreviewsId;
	}
	
	public float getPercent() {
		return percent;
	}
	
	public void setPercent(float percent) {
		this.percent = percent;
	}
	
	/**
	 * The same mutable Calendar is returned, so changing it changes this comic's date.
	 */
	public Calendar getPublicationDate() {
		return publicationDate;
	}
	
	public void setPublicationDate(Calendar publicationDate) {
		this.publicationDate = publicationDate;
	}
	
	public float getRating() {
		return rating;
	}
	
	public void setRating(float rating) {
		this.rating = rating;
	}
	
	public String getSummary() {
		return summary;
	}
	
	public void setSummary(String summary) {
		this.summary = summary;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
		
	public String getPreviewAveID() {
		return previewAveID;
	}

	public void setPreviewAveID(String previewAveID) {
		this.previewAveID = previewAveID;
	}
	
	public String getLocalizedPrice() {
		return localizedPrice;
	}
		
	public void setLocalizedPrice(String localizedPrice) {
		this.localizedPrice = localizedPrice;
	}

	public String getPublisherName() {
		return publisherName;
	}

	public void setPublisherName(String publisherName) {
		this.publisherName = publisherName;
	}
	
	public int getZaveLength() {
		return zaveLength;
	}
	public void setZaveLength(int zaveLength) {
		this.zaveLength = zaveLength;
	}
	public String getArtists() {
		return artists;
	}
	
	public void setArtists(String artists) {
		this.artists = artists;
	}
	
	public String getAve() {
		return ave;
	}
	
	public void setAve(String ave) {
		this.ave = ave;
	}
	
	/**
	 * Returns the stored Vector itself; the same holds for keywords and products.
	 */
	public Vector<String> getCategories() {
		return categories;
	}
	
	public void setCategories(Vector<String> categories) {
		this.categories = categories;
	}
	
	public String getCollection() {
		return collection;
	}
	
	public void setCollection(String collection) {
		this.collection = collection;
	}	

	public String getFollowComic() {
		return followComic;
	}
	
	public void setFollowComic(String followComic) {
		this.followComic = followComic;
	}
	
	public Vector<String> getKeywords() {
		return keywords;
	}
	
	public void setKeywords(Vector<String> keywords) {
		this.keywords = keywords;
	}
	
	public String getLanguage() {
		return language;
	}
	
	public void setLanguage(String language) {
		this.language = language;
	}
	
	public String getPreviousComic() {
		return previousComic;
	}
	
	public void setPreviousComic(String previousComic) {
		this.previousComic = previousComic;
	}
	
	public Vector<String> getProducts() {
		return products;
	}
	
	/**
	 * Stores the caller's Vector itself, so later changes by the caller show here.
	 */
	public void setProducts(Vector<String> products) {
		this.products = products;
	}
	
	public String getMainProductId() {
		return mainProductId;
	}
	
	public void setMainProductId(String mainProductId) {
		this.mainProductId = mainProductId;
	}
	
	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}
	
	public boolean isBoughtCurrentAccount() {
		return isBoughtCurrentAccount;
	}
	
	public void setBoughtCurrentAccount(boolean isBoughtCurrentAccount) {
		this.isBoughtCurrentAccount = isBoughtCurrentAccount;
	}
	
	public int get_imageRessourceID() {
		return _imageRessourceID;
	}
	
	public void set_imageRessourceID(int imageRessourceID) {
		this._imageRessourceID = imageRessourceID;
	}
	
	public int get_pictWidth() {
		return _pictWidth;
	}
	
	public void set_pictWidth(int pictWidth) {
		this._pictWidth = pictWidth;
	}
	
	public int get_pictHeight() {
		return _pictHeight;
	}
	
	public void set_pictHeight(int pictHeight) {
		this._pictHeight = pictHeight;
	}
	
	public String get_imagePath() {
		return this._imagePath;
	}
	
	public void set_imagePath(String imagePath) {
		this._imagePath = imagePath;
	}
	
	public String getSavedPictureURL(){
		
		return savedPictureURL;
		
	}
	
	public void setSavedPictureURL(String savedPictureURL){
		
		this.savedPictureURL = savedPictureURL;
		
	}
	
	public long get_downloadDate() {
		return this._downloadDate;
	}
	
	public void set_downloadDate(long downloadDate) {
		this._downloadDate = downloadDate;
	}
	
	public long get_lastreadDate() {
		return this._lastreadDate;
	}
	
	public void set_lastreadDate(long lastreadDate) {
		this._lastreadDate = lastreadDate;
	}
	
}
