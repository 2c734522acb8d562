package com.ralvavan.dp.reader.model.json.global;

import com.google.gson.JsonObject;

/**
 * A class that models the style object present in models used to add system bubbles. This object contains properties
 * which cannot be specified in svg balloons. Has {@link #getShadow()}, {@link #getBackgroundColor()},
 * {@link #getBackgroundType()}, {@link #getTextColor()} getters and setters for all class members.
 */
public class JSONBubbleStyle extends Style
{

   /** The color used to fill bubble background. */
   private String backgroundColor = "-1";

   /** The type of the background. */
   private String backgroundType;

   /** The text color. */
   private String textColor = "-16777216";

   /** Represents if the bubble has a shadow or not. */
   private boolean shadow;

   /**
    * Clears the field defaults, so a style built this way has null colors rather than the defaults
    * set on the fields.
    */
   public JSONBubbleStyle()
   {
      backgroundColor = null;
      backgroundType = null;
      textColor = null;
      shadow = false;
   }

   /**
    * The field defaults are overwritten by the arguments, including with null.
    */
   public JSONBubbleStyle(String backgroundColor, String backgroundType, String textColor, boolean shadow)
   {
      this.backgroundColor = backgroundColor;
      this.backgroundType = backgroundType;
      this.textColor = textColor;
      this.shadow = shadow;
   }

   /**
    * All four keys must be present: a missing key makes get return null and the getAs call throws.
    * A null object leaves the current values.
    */
   public void parse(JsonObject jsonElem)
   {
      if (jsonElem != null)
      {
         // Colors are kept as strings; converting them is left to the caller.
         backgroundColor = jsonElem.get("backgroundColor").getAsString();
         backgroundType = jsonElem.get("backgroundType").getAsString();
         textColor = jsonElem.get("textColor").getAsString();
         shadow = jsonElem.get("shadow").getAsBoolean();
      }
   }

   /**
    * @return the backgroundColor
    */
   public String getBackgroundColor()
   {
      return backgroundColor;
   }

   /**
    * @param backgroundColor the backgroundColor to set
    */
   public void setBackgroundColor(String backgroundColor)
   {
      this.backgroundColor = backgroundColor;
   }

   /**
    * @return the backgroundType
    */
   public String getBackgroundType()
   {
      return backgroundType;
   }

   /**
    * @param backgroundType the backgroundType to set
    */
   public void setBackgroundType(String backgroundType)
   {
      this.backgroundType = backgroundType;
   }

   /**
    * @return the textColor
    */
   public String getTextColor()
   {
      return textColor;
   }

   /**
    * @param textColor the textColor to set
    */
   public void setTextColor(String textColor)
   {
      this.textColor = textColor;
   }

   /**
    * @return the shadow
    */
   public boolean getShadow()
   {
      return shadow;
   }

   /**
    * @param shadow the shadow to set
    */
   public void setShadow(boolean shadow)
   {
      this.shadow = shadow;
   }

   @Override
   public String toString()
   {
      // The hash code is appended so separate instances can be told apart in logs.
      String s = "JSONBubbleStyle" + hashCode();
      s += "\n\tBackground color : " + backgroundColor;
      s += "\n\tBackground type : " + backgroundType;
      s += "\n\tText color : " + textColor;
      s += "\n\tShadow : " + shadow;

      return s;
   }
}
