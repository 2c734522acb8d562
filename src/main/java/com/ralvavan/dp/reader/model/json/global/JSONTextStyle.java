package com.ralvavan.dp.reader.model.json.global;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * This class represents the text style part of a json bubble. Has getters and setters for all private members and
 * toString() log method.
 */
public class JSONTextStyle extends Style
{

   /** The font of the text. */
   private String fontFamily;

   /** The size of the text. */
   private int fontSize = 0;

   /** The horizontal align of the text. */
   private String horizontalAlign;

   /** The vertical align of the text. */
   private String verticalAlign;

   /**
    * A null element leaves the text fields null and the font size 0. Otherwise all four keys must
    * be present or a getAs call throws.
    */
   public JSONTextStyle(JsonElement jsonElem)
   {
      if (jsonElem != null)
      {
         JsonObject jsonObj = jsonElem.getAsJsonObject();

         fontFamily = jsonObj.get("fontFamily").getAsString();
         // getAsInt fails on a non-numeric font size.
         fontSize = jsonObj.get("fontSize").getAsInt();
         horizontalAlign = jsonObj.get("horizontalAlign").getAsString();
         verticalAlign = jsonObj.get("verticalAlign").getAsString();
      }
   }

   public JSONTextStyle(String fontFamily, int fontSize, String horizontalAlign, String verticalAlign)
   {
      this.fontFamily = fontFamily;
      this.fontSize = fontSize;
      this.horizontalAlign = horizontalAlign;
      this.verticalAlign = verticalAlign;
   }

   public String getFontFamily()
   {
      return fontFamily;
   }

   public void setFontFamily(String fontFamily)
   {
      this.fontFamily = fontFamily;
   }

   public int getFontSize()
   {
      return fontSize;
   }

   public void setFontSize(int fontSize)
   {
      this.fontSize = fontSize;
   }

   public String getHorizontalAlign()
   {
      return horizontalAlign;
   }

   public void setHorizontalAlign(String horizontalAlign)
   {
      this.horizontalAlign = horizontalAlign;
   }

   public String getVerticalAlign()
   {
      return verticalAlign;
   }

   public void setVerticalAlign(String verticalAlign)
   {
      this.verticalAlign = verticalAlign;
   }

   @Override
   public String toString()
   {
      // The hash code tells separate instances apart in the log output.
      String s = "JSONTextStyle" + hashCode();
      s += "\n\tFont family(" + fontFamily + ")" + ", Font size(" + fontSize + ")" + ", horizontal align("
         + horizontalAlign + ")" + ", vertical align(" + verticalAlign + ")";

      return s;
   }
}
