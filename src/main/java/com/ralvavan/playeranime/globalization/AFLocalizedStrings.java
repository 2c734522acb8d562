/*
 * Holds a fixed set of user-interface strings in five languages and returns the one for a given
 * key in the currently selected language. A single shared instance is created lazily by
 * getInstance. Its constructor picks a starting language from the JVM default locale, then builds
 * all five lookup tables at once. Callers then use getString with one of the key constants and can
 * switch language at any time with setLanguage. The selected language is the only state that
 * changes after construction; each lookup reads it to choose which table to consult.
 */
package com.ralvavan.playeranime.globalization;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Singleton: the constructor is private, so the only way to obtain an instance is getInstance, and
 * every caller shares the same selected language.
 */
public class AFLocalizedStrings {

	/**
	 * Stays null until the first getInstance call, which assigns it once; later calls return the
	 * same object.
	 */
	private static AFLocalizedStrings _instance = null;

	// LANGUAGE ISO
	public static final String EN = "EN";
	/**
	 * Language codes are uppercase and compared with String.equals, both in setLanguage and
	 * getString, so "fr" or "Fr" is not treated as FR.
	 */
	public static final String FR = "FR";
	public static final String TR = "TR";
	public static final String IT = "IT";
	public static final String RU = "RU";

	// STRINGS
	public static final String ok = "OK";
	/**
	 * Each constant below is a lookup key, not display text: getString passes it unchanged to the
	 * current language's table. The key is the constant's value, so ok looks up "OK", while the
	 * other keys happen to equal their own identifiers.
	 */
	public static final String pages = "pages";
	public static final String loading_comic_data = "loading_comic_data";
	public static final String loading_pictures = "loading_pictures";
	public static final String loading = "loading";
	public static final String menu_Instructions = "menu_Instructions";
	public static final String menu_go_to = "menu_go_to";
	public static final String menu_settings = "menu_settings";
	public static final String menu_pages = "menu_pages";
	public static final String menu_scenes = "menu_scenes";
	public static final String dialog_button_cancel = "dialog_button_cancel";
	public static final String dialog_scene = "dialog_scene";
	public static final String dialog_page = "dialog_page";
	public static final String dialog_button_ok = "dialog_button_ok";
	public static final String inSelection_buy_button = "inSelection_buy_button";
	public static final String inSelection_display_next = "inSelection_display_next";
	public static final String inSelection_close_window = "inSelection_close_window";
	public static final String inSelection_back_librairy = "inSelection_back_librairy";
	public static final String info_touchez_les_zones_pour = "info_touchez_les_zones_pour";
	public static final String info_1_2_3_zone = "info_1_2_3_zone";
	public static final String info_poweredBy = "info_poweredBy";
	public static final String prefs_readingSpeed = "prefs_readingSpeed";
	public static final String prefs_swap_to_anim = "prefs_swap_to_anim";
	public static final String prefs_use_trackball = "prefs_use_trackball";

	/**
	 * One table per language, filled only by initialize during construction; no shown code adds or
	 * removes entries afterwards.
	 */
	private Map<String, String> resourcesFR;
	private Map<String, String> resourcesEN;
	private Map<String, String> resourcesTR;
	private Map<String, String> resourcesIT;
	private Map<String, String> resourcesRU;
	/**
	 * Always one of the five language codes: the constructor assigns it on every branch, and
	 * setLanguage only stores a value it has matched against those codes.
	 */
	private String _currentLanguage;

	/**
	 * Locale matching uses Locale.equals, so language, country and variant must all match exactly.
	 * Locale.FRANCE is fr_FR and Locale.FRENCH is plain fr, so both pick FR, but a locale such as
	 * fr_CA matches neither. Italian is checked the same way, so it_IT and plain it pick IT. Turkish
	 * and Russian need the country part, tr_TR and ru_RU. Any other locale, including ones with a
	 * variant, falls back to EN.
	 */
	private AFLocalizedStrings() {
		// The default locale is read only here, when the singleton is built, so a later change to
		// the JVM default locale does not change the language; setLanguage is the only way to
		// switch afterwards.
		if (Locale.getDefault().equals(Locale.FRANCE)
				|| Locale.getDefault().equals(Locale.FRENCH)) {
			this._currentLanguage = AFLocalizedStrings.FR;
		} else if (Locale.getDefault().equals(new Locale("tr", "TR"))) {
			this._currentLanguage = AFLocalizedStrings.TR;
		} else if (Locale.getDefault().equals(Locale.ITALY)
				|| Locale.getDefault().equals(Locale.ITALIAN)) {
			this._currentLanguage = AFLocalizedStrings.IT;
		} else if (Locale.getDefault().equals(new Locale("ru", "RU"))) {
			this._currentLanguage = AFLocalizedStrings.RU;
		} else {
			this._currentLanguage = AFLocalizedStrings.EN;
		}

		// Must run inside the constructor, before any getString call, because getString
		// dereferences the tables without a null check. All five tables are built regardless of
		// the detected language, so setLanguage can switch without reloading anything.
		initialize();
	}

	/**
	 * Synchronized so that two threads making the first call at the same time cannot each
	 * construct an instance. The first call also fixes the locale-based starting language.
	 */
	public static synchronized AFLocalizedStrings getInstance() {
		if (AFLocalizedStrings._instance == null) {
			AFLocalizedStrings._instance = new AFLocalizedStrings();
		}
		return AFLocalizedStrings._instance;
	}

	/**
	 * Each table receives the same 23 keys. A new key constant has to be put into all five tables:
	 * getString has no per-key fallback to English, so a key missing from the current language's
	 * table yields null even when English has it.
	 */
	private void initialize() {
		// FRANCAIS
		this.resourcesFR = new HashMap<String, String>();
		this.resourcesFR.put(AFLocalizedStrings.ok, "Ok");
		this.resourcesFR.put(AFLocalizedStrings.pages, "Pages");
		this.resourcesFR.put(AFLocalizedStrings.loading_comic_data,
				"Chargement des données de la BD…");
		this.resourcesFR.put(AFLocalizedStrings.loading_pictures,
				"Chargement des images…");
		this.resourcesFR.put(AFLocalizedStrings.loading, "Chargement…");
		this.resourcesFR.put(AFLocalizedStrings.menu_Instructions,
				"Instructions");
		this.resourcesFR.put(AFLocalizedStrings.menu_go_to, "Aller à");
		this.resourcesFR.put(AFLocalizedStrings.menu_settings, "Préférences");
		this.resourcesFR.put(AFLocalizedStrings.menu_pages, "Pages");
		this.resourcesFR.put(AFLocalizedStrings.menu_scenes, "Scenes");
		this.resourcesFR.put(AFLocalizedStrings.dialog_button_cancel, "Annuler");
		this.resourcesFR.put(AFLocalizedStrings.dialog_scene, "Scene");
		this.resourcesFR.put(AFLocalizedStrings.dialog_page, "Page");
		this.resourcesFR.put(AFLocalizedStrings.inSelection_buy_button,
				"Acheter");
		this.resourcesFR.put(AFLocalizedStrings.inSelection_display_next,
				"Afficher la suite");
		this.resourcesFR.put(AFLocalizedStrings.inSelection_close_window,
				"Fermer cette fenêtre");
		this.resourcesFR.put(AFLocalizedStrings.inSelection_back_librairy,
				"Retour bibliothèque");
		this.resourcesFR.put(AFLocalizedStrings.info_touchez_les_zones_pour,
				"Pendant la lecture, touchez les zones ci-dessous pour :");
		// The value holds three numbered instructions separated by embedded newlines, so it
		// renders as three lines wherever line breaks are honoured.
		this.resourcesFR
				.put(AFLocalizedStrings.info_1_2_3_zone,
						"1) Aller à la  zone précédente\n2) Aller à prochaine zone \n3) Afficher / Cacher la barre de navigation");
		// Ends with a colon and a space, so text appended directly after it reads as a
		// continuation of the label.
		this.resourcesFR.put(AFLocalizedStrings.info_poweredBy, "produit par : ");
		this.resourcesFR.put(AFLocalizedStrings.prefs_readingSpeed, "Vitesse de Lecture");
		this.resourcesFR.put(AFLocalizedStrings.prefs_swap_to_anim,
				"Balayage Av./Arr.");
		this.resourcesFR.put(AFLocalizedStrings.prefs_use_trackball,
				"Utiliser le keypad");

		// ANGLAIS
		this.resourcesEN = new HashMap<String, String>();
		this.resourcesEN.put(AFLocalizedStrings.ok, "Ok");
		this.resourcesEN.put(AFLocalizedStrings.pages, "Pages");
		this.resourcesEN.put(AFLocalizedStrings.loading_comic_data,
				"Loading comic data…");
		this.resourcesEN.put(AFLocalizedStrings.loading_pictures,
				"Loading pictures…");
		this.resourcesEN.put(AFLocalizedStrings.loading, "Loading…");
		this.resourcesEN.put(AFLocalizedStrings.menu_Instructions,
				"Instructions");
		this.resourcesEN.put(AFLocalizedStrings.menu_go_to, "Go to");
		this.resourcesEN.put(AFLocalizedStrings.menu_settings, "Settings");
		this.resourcesEN.put(AFLocalizedStrings.menu_pages, "Pages");
		this.resourcesEN.put(AFLocalizedStrings.menu_scenes, "Scenes");
		this.resourcesEN.put(AFLocalizedStrings.dialog_button_cancel, "Cancel");
		this.resourcesEN.put(AFLocalizedStrings.dialog_scene, "Scene");
		this.resourcesEN.put(AFLocalizedStrings.dialog_page, "Page");
		this.resourcesEN.put(AFLocalizedStrings.inSelection_buy_button, "Buy");
		this.resourcesEN.put(AFLocalizedStrings.inSelection_display_next,
				"Display next");
		this.resourcesEN.put(AFLocalizedStrings.inSelection_close_window,
				"Close this window");
		this.resourcesEN.put(AFLocalizedStrings.inSelection_back_librairy,
				"Back to the library");
		this.resourcesEN.put(AFLocalizedStrings.info_touchez_les_zones_pour,
				"While reading, touch the areas below  to :");
		this.resourcesEN
				.put(AFLocalizedStrings.info_1_2_3_zone,
						"1) Go to previous zone \n2) Go to next zone \n3) Display / Hide the control bar");
		this.resourcesEN.put(AFLocalizedStrings.info_poweredBy, "powered by : ");
		this.resourcesEN.put(AFLocalizedStrings.prefs_readingSpeed,
				"Reading speed");
		this.resourcesEN.put(AFLocalizedStrings.prefs_swap_to_anim,
				"Swap to animate");
		this.resourcesEN.put(AFLocalizedStrings.prefs_use_trackball,
				"Use keypad");

		// TURC
		this.resourcesTR = new HashMap<String, String>();
		this.resourcesTR.put(AFLocalizedStrings.ok, "Tamam");
		this.resourcesTR.put(AFLocalizedStrings.pages, "Sayfalar");
		this.resourcesTR.put(AFLocalizedStrings.loading_comic_data,
				"Veriler yükleniyor…");
		this.resourcesTR.put(AFLocalizedStrings.loading_pictures,
				"Resimler yükleniyor…");
		this.resourcesTR.put(AFLocalizedStrings.loading, "Yükleniyor…");
		this.resourcesTR.put(AFLocalizedStrings.menu_Instructions,
				"Talimatlar");
		this.resourcesTR.put(AFLocalizedStrings.menu_go_to, "Git");
		this.resourcesTR.put(AFLocalizedStrings.menu_settings, "Ayarlar");
		this.resourcesTR.put(AFLocalizedStrings.menu_pages, "Sayfalar");
		this.resourcesTR.put(AFLocalizedStrings.menu_scenes, "Sahneler");
		this.resourcesTR.put(AFLocalizedStrings.dialog_button_cancel,
				"Vazgeç");
		this.resourcesTR.put(AFLocalizedStrings.dialog_scene, "Sahne");
		this.resourcesTR.put(AFLocalizedStrings.dialog_page, "Sayfa");
		this.resourcesTR.put(AFLocalizedStrings.inSelection_buy_button, "Satın Al");
		this.resourcesTR.put(AFLocalizedStrings.inSelection_display_next,
				"Sonraki");
		this.resourcesTR.put(AFLocalizedStrings.inSelection_close_window,
				"Bu ekranı kapat");
		this.resourcesTR.put(AFLocalizedStrings.inSelection_back_librairy,
				"Kütüphaneye geri dön");
		this.resourcesTR.put(AFLocalizedStrings.info_touchez_les_zones_pour,
				"Oynatma sırasında aşağıdaki ekranda yer alan bölümlere dokunun");
		this.resourcesTR
				.put(AFLocalizedStrings.info_1_2_3_zone,
						"1) Öncekine git \n2) Sonrakine git \n3) Göster/ Gizle");
		this.resourcesTR.put(AFLocalizedStrings.info_poweredBy, "Tarafından\u00a0: ");
		this.resourcesTR.put(AFLocalizedStrings.prefs_readingSpeed,
				"Okuma hızı");
		this.resourcesTR.put(AFLocalizedStrings.prefs_swap_to_anim,
				"Eylem için sürükleyin");
		this.resourcesTR.put(AFLocalizedStrings.prefs_use_trackball,
				"Klavyeyi kullanın");
		// TURC END

		// ITALIANO
		this.resourcesIT = new HashMap<String, String>();
		this.resourcesIT.put(AFLocalizedStrings.ok, "OK");
		this.resourcesIT.put(AFLocalizedStrings.pages, "Pagine");
		this.resourcesIT.put(AFLocalizedStrings.loading_comic_data,
				"Caricamento dati fumetto in corso…");
		this.resourcesIT.put(AFLocalizedStrings.loading_pictures,
				"Caricamento immagini in corso…");
		this.resourcesIT.put(AFLocalizedStrings.loading, "Caricamento in corso…");
		this.resourcesIT.put(AFLocalizedStrings.menu_Instructions,
				"Istruzioni…");
		this.resourcesIT.put(AFLocalizedStrings.menu_go_to, "Vai a");
		this.resourcesIT.put(AFLocalizedStrings.menu_settings, "Impostazioni");
		this.resourcesIT.put(AFLocalizedStrings.menu_pages, "Pagine");
		this.resourcesIT.put(AFLocalizedStrings.menu_scenes, "Scene");
		this.resourcesIT.put(AFLocalizedStrings.dialog_button_cancel,
				"Annulla");
		this.resourcesIT.put(AFLocalizedStrings.dialog_scene, "Scena");
		this.resourcesIT.put(AFLocalizedStrings.dialog_page, "Pagina");
		this.resourcesIT.put(AFLocalizedStrings.inSelection_buy_button,
				"Acquista");
		this.resourcesIT.put(AFLocalizedStrings.inSelection_display_next,
				"Visualizza successiva");
		this.resourcesIT.put(AFLocalizedStrings.inSelection_close_window,
				"Chiudi finestra");
		this.resourcesIT.put(AFLocalizedStrings.inSelection_back_librairy,
				"Torna alla libreria");
		this.resourcesIT.put(AFLocalizedStrings.info_touchez_les_zones_pour,
				"Durante la lettura, tocca le seguenti zone per:");
		// The adjacent literals joined with + form one string with two embedded newlines, giving
		// the same three-line layout as the other languages' version of this key.
		this.resourcesIT
				.put(AFLocalizedStrings.info_1_2_3_zone,
						"1) Andare alla zona precedente\n"
								+ "2) Andare alla zona successiva\n"
								+ "3) Mostrara / nascondere la barra di controllo");
		this.resourcesIT.put(AFLocalizedStrings.info_poweredBy, "powered by: ");
		this.resourcesIT.put(AFLocalizedStrings.prefs_readingSpeed,
				"Velocità di lettura");
		this.resourcesIT.put(AFLocalizedStrings.prefs_swap_to_anim,
				"Passa all'animazione");
		this.resourcesIT.put(AFLocalizedStrings.prefs_use_trackball,
				"Utilizza la tastiera");

		// ITALIAN END

		// RUSSIAN
		this.resourcesRU = new HashMap<String, String>();
		this.resourcesRU.put(AFLocalizedStrings.ok, "Да");
		this.resourcesRU.put(AFLocalizedStrings.pages, "Страницы");
		this.resourcesRU.put(AFLocalizedStrings.loading_comic_data,
				"Загрузка комиксов…");
		this.resourcesRU.put(AFLocalizedStrings.loading_pictures,
				"Загрузка изображений…");
		this.resourcesRU.put(AFLocalizedStrings.loading, "Загрузка…");
		this.resourcesRU.put(AFLocalizedStrings.menu_Instructions,
				"Инструкции…");
		this.resourcesRU.put(AFLocalizedStrings.menu_go_to, "Перейти");
		this.resourcesRU.put(AFLocalizedStrings.menu_settings, "Настройки");
		this.resourcesRU.put(AFLocalizedStrings.menu_pages, "Страницы");
		this.resourcesRU.put(AFLocalizedStrings.menu_scenes, "Сцены");
		this.resourcesRU.put(AFLocalizedStrings.dialog_button_cancel,
				"Отмена");
		this.resourcesRU.put(AFLocalizedStrings.dialog_scene, "Сцены");
		this.resourcesRU.put(AFLocalizedStrings.dialog_page, "Страница");
		this.resourcesRU.put(AFLocalizedStrings.inSelection_buy_button,
				"Купить");
		this.resourcesRU.put(AFLocalizedStrings.inSelection_display_next,
				"Показать следующее");
		this.resourcesRU.put(AFLocalizedStrings.inSelection_close_window,
				"Закройте окно");
		this.resourcesRU.put(AFLocalizedStrings.inSelection_back_librairy,
				"Вернуться в Библиотеку");
		this.resourcesRU.put(AFLocalizedStrings.info_touchez_les_zones_pour,
				"Во время чтения прикоснитесь к области ниже:");
		this.resourcesRU
				.put(AFLocalizedStrings.info_1_2_3_zone,
						"1) Переход к предыдущей области \n"
								+ "2) Переход к следующей области \n"
								+ "3) Показать / скрыть панель управления");
		this.resourcesRU.put(AFLocalizedStrings.info_poweredBy,
				"Питание от: ");
		this.resourcesRU.put(AFLocalizedStrings.prefs_readingSpeed,
				"Скорость чтения");
		this.resourcesRU.put(AFLocalizedStrings.prefs_swap_to_anim,
				"Перейти к анимации");
		this.resourcesRU.put(AFLocalizedStrings.prefs_use_trackball,
				"Используйте клавиатуру");
	}

	/**
	 * Accepts only an exact, case-sensitive match with one of the five codes and returns whether
	 * the language was changed. For example, "IT" returns true and switches the language; "it",
	 * "it_IT" or null return false and leave the current language untouched. The null check comes
	 * first, so a null argument never reaches equals.
	 */
	public boolean setLanguage(String language) {
		boolean isValid;
		if (language != null
				&& (language.equals(AFLocalizedStrings.FR)
						|| language.equals(AFLocalizedStrings.EN)
						|| language.equals(AFLocalizedStrings.TR)
						|| language.equals(AFLocalizedStrings.IT)
						|| language.equals(AFLocalizedStrings.RU))) {
			this._currentLanguage = language;
			isValid = true;
		} else {
			isValid = false;
		}
		return isValid;
	}

	public String getString(String key) {
		// Starts as null, but every branch below assigns it from a map lookup, so the result is
		// whatever that lookup returns.
		String text = null;

		// Chooses the table from the current language; the final else handles EN and any other
		// value. HashMap.get returns null for a key that was never put, so getString(pages) under
		// RU gives "Страницы", while an unknown key or a null key gives null rather than an
		// English fallback.
		if (this._currentLanguage.equals(AFLocalizedStrings.FR)) {
			text = this.resourcesFR.get(key);
		} else if (this._currentLanguage.equals(AFLocalizedStrings.TR)) {
			text = this.resourcesTR.get(key);
		} else if (this._currentLanguage.equals(AFLocalizedStrings.IT)) {
			text = this.resourcesIT.get(key);
		} else if (this._currentLanguage.equals(AFLocalizedStrings.RU)) {
			text = this.resourcesRU.get(key);
		} else
			text = this.resourcesEN.get(key);

		return text;
	}
}
