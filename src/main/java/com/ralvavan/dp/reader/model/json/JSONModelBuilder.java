package com.ralvavan.dp.reader.model.json;

import android.util.Log;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.json.injectors.PanelingInjector;
import com.ralvavan.dp.reader.model.json.injectors.TranslationInjector;
import com.ralvavan.dp.reader.model.json.locales.JSONLocalesParserIssue;
import com.ralvavan.dp.reader.model.json.locales.LocalesModelIssue;
import com.ralvavan.dp.reader.model.json.paneling.JSONPanelingParser;
import com.ralvavan.dp.reader.model.json.paneling.PanelingModel;
import com.ralvavan.dp.reader.model.json.translation.JSONTranslationParser;
import com.ralvavan.dp.reader.model.json.translation.TranslationModel;

/**
 * A class that builds json data models of any type and offers fast access to models. It can also connect those models to
 * the GOM structure of the AVE document.
 */
public class JSONModelBuilder
{
   private static final String LOG_TAG = "JSONModelBuilder";

   /**
    * Target of both injections; if it is null, initializePaneling and initializeTranslation only
    * log and parse nothing.
    */
   private AVEDocument _parentDocument;

   private PanelingModel _panelingModel;
   private TranslationModel _translationModel;
   private LocalesModelIssue _localesModelIssue;

   private String _languageId;
   private String _translationFilePath;
   private String _panelingFilePath;

   /**
    * Constructor for the builder.
    * 
    * @param avedoc The document used in the consuming component. (Will try to connect paneling + translation model with
    *           GOM structure stored in this document.)
    */
   public JSONModelBuilder(AVEDocument avedoc)
   {
      _parentDocument = avedoc;

      // All three models stay null until their initialize method succeeds or a setter assigns
      // them.
      _panelingModel = null;
      _translationModel = null;
      _localesModelIssue = null;
   }

   /**
    * This method initializes model builder with the language ID.
    * 
    * @param languageId
    */
   public void initialize(String languageId)
   {
      // Only stores the id; it does not load or check any locale, translation or paneling file.
      setLanguageId(languageId);
   }

   /**
    * This method initializes locales model. The locales model is used for filling text to menu items and system
    * bubbles. The locales file has to match the language of the initialize() method.
    * 
    * @param localesModelFilePath The path to locales model file.
    */
   public void initializeLocales(String localesModelFilePath)
   {
      // A null path keeps the previous locales model, and a parse failure may replace it with
      // whatever the parser returns.
      if (localesModelFilePath != null)
      {
         _localesModelIssue = JSONLocalesParserIssue.parseFile(localesModelFilePath);
      }
   }

   /**
    * This method initializes the paneling model, parsing the paneling json file. If succeeded connects the model to the
    * document structure.
    * 
    * @param panelingModelFilePath The path to paneling model file.
    */
   public void initializePaneling(String panelingModelFilePath)
   {

      if (_parentDocument != null)
      {
         if (panelingModelFilePath != null)
         {
            // The path is recorded before parsing, so it stays set even when parsing fails.
            setPanelingFilePath(panelingModelFilePath);

            // Parse paneling file and initialize model
            _panelingModel = JSONPanelingParser.parseFile(panelingModelFilePath);

            // If paneling parsing is successful, inject information into document structure
            if (_panelingModel != null)
            {
               // Injecting resets every page's reading motions, so it must run before translation
               // injection, which reads them.
               PanelingInjector.inject(_parentDocument, _panelingModel);
            }
            else
            {
               Log.e(LOG_TAG, "initializeReading::Failed due to incorrect extracted PanelingModel.");
            }
         }
         else
         {
            Log.e(LOG_TAG, "initializeReading::Failed due to incorrect paneling file path.");
         }
      }
      else
      {
         Log.e(LOG_TAG, "initializeReading::Failed due to incorrect parent document.");
      }
   }

   /**
    * This method initializes the translation model, parsing the translation json file. If succeeded connects the model
    * to the document structure.
    * 
    * @param translationModelPath The path to translation model file.
    */
   public void initializeTranslation(String translationModelPath)
   {
      if (_parentDocument != null)
      {
         if (translationModelPath != null)
         {
            // Stored first because the injector receives the path through the field, not the
            // argument.
            setTranslationFilePath(translationModelPath);
            // Parse translation model and initialize the model
            _translationModel = JSONTranslationParser.parseFile(translationModelPath);

            // If translation parsing is successful, inject information into document structure
            if (_translationModel != null)
            {
               // Translation is attached to the reading zones created by paneling injection, so
               // initializePaneling must run first; with no paneling model the injector does
               // nothing.
               TranslationInjector.injectTranslationAnnotations(_parentDocument, _translationFilePath,
                  _translationModel, _panelingModel);
            }
            else
            {
               Log.e(LOG_TAG, "initializeReading::Failed due to incorrect extracted TranslationModel.");
            }

         }
         else
         {
            // No translation file
            Log.i(LOG_TAG,
               "initializeReading::Did not initialize translations. Make sure you try to read the original file.");
         }
      }
      else
      {
         // Reached when the parent document is null, although the message names the paneling
         // model.
         Log.e(LOG_TAG, "initializeReading::Failed due to incorrect extracted PanelingModel.");
      }
   }

   /**
    * This method returns the locales model private member so you can access locales model information easily. To
    * initialize the model (if you have not during the life of the builder), call the initializeLocales() method!
    * 
    * @return The locales model as a public data structure.
    */
   public LocalesModelIssue getLocalesModelIssue()
   {
      return _localesModelIssue;
   }

   /**
    * This method returns the paneling model private member so you can access paneling model information easily. To
    * initialize the model (if you have not during the life of the builder), call the initializePaneling() method!
    * 
    * @return The paneling model as a public data structure.
    */
   public PanelingModel getPanelingModel()
   {
      return _panelingModel;
   }

   /**
    * Only replaces the field; the document structure is not re-injected.
    */
   public void setPanelingModel(PanelingModel panelingModel)
   {
      this._panelingModel = panelingModel;
   }

   /**
    * This method returns the translation model private member so you can access translation model information easily.
    * To initialize the model (if you have not during the life of the builder), call the initializeTranslation()
    * method!
    * 
    * @return The translation model as a public data structure.
    */
   public TranslationModel getTranslationModel()
   {
      return _translationModel;
   }

   /**
    * Only replaces the field; translations already attached to reading zones are left as they are.
    */
   public void setTranslationModel(TranslationModel translationModel)
   {
      this._translationModel = translationModel;
   }

   public void setLocalesModel(LocalesModelIssue localesModelIssue)
   {
      this._localesModelIssue = localesModelIssue;
   }

   public String getLanguageId()
   {
      return _languageId;
   }

   public void setLanguageId(String languageId)
   {
      this._languageId = languageId;
   }

   public String getTranslationFilePath()
   {
      return _translationFilePath;
   }

   public void setTranslationFilePath(String translationFilePath)
   {
      this._translationFilePath = translationFilePath;
   }

   public String getPanelingFilePath()
   {
      return _panelingFilePath;
   }

   public void setPanelingFilePath(String panelingFilePath)
   {
      this._panelingFilePath = panelingFilePath;
   }

}
