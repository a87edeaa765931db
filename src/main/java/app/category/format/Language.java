/*
 * Selects, for each of two languages, which Word or Category field to read or write, which array
 * resource to use for option lists and which Locale to apply. Examples are stored on a Word as raw
 * JSON strings; getExamples parses them with one shared Gson and caches the list on the word's
 * examplesEng or examplesRus field, and setExamples writes the cache and the JSON together so the
 * two stay in step. Codes are three-letter tags, and fromCode falls back to ENGLISH for any
 * unknown value.
 */
package app.category.format;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.model.Category;

import ru.prideren.data.entities.db.Example;
import ru.prideren.data.entities.db.Word;

import res.ArrayIds;

public enum Language {
   ENGLISH("ENG"),
   RUSSIAN("RUS");

   private static final Locale englishLocale = new Locale("en");
   private static final Gson gson = new Gson();
   /**
    * The anonymous TypeToken subclass keeps the generic List<Example> type so Gson builds Example
    * objects for the elements rather than untyped maps.
    */
   private static final Type gsonType = (new TypeToken<List<Example>>() {
   }).getType();
   private static final Locale russianLocale = new Locale("ru");
   private final String code;

   private Language(String code) {
      this.code = code;
   }

   /**
    * Matches case-insensitively, so "rus" gives RUSSIAN; any other code, including null
    * (equalsIgnoreCase(null) is false), falls through to ENGLISH, e.g. "ita" gives ENGLISH.
    */
   public static Language fromCode(String code) {
      for (Language language : values()) {
         if (language.getCode().equalsIgnoreCase(code)) {
            return language;
         }
      }

      return ENGLISH;
   }

   /**
    * The context is not used; the default locale's three-letter ISO language code decides, e.g.
    * "rus" for a Russian locale, and every language other than the two known ones ends up as
    * ENGLISH.
    */
   public static Language detect(Context context) {
      return fromCode(Locale.getDefault().getISO3Language());
   }

   /**
    * Builds a key from the code, e.g. "NAME_ENG" or "NAME_RUS".
    */
   public String getNameKey() {
      return "NAME_" + this.getCode();
   }

   public int getFirstWordOptionsRes() {
      // The default branch, returning 0 as no resource, cannot be reached while the switch covers
      // both constants; the same holds for the other switches below.
      switch (this) {
         case ENGLISH:
            return ArrayIds.browse_flashcards_first_word_options_eng;
         case RUSSIAN:
            return ArrayIds.browse_flashcards_first_word_options_rus;
         default:
            return 0;
      }
   }

   /**
    * ENGLISH reads the category's email and RUSSIAN its token; setDictWord writes the same two
    * fields, so reads and writes stay paired per language.
    */
   public String getWord(Category category) {
      switch (this) {
         case ENGLISH:
            return category.getEmail();
         case RUSSIAN:
            return category.getToken();
         default:
            return "";
      }
   }

   public int getInputOptionsRes() {
      switch (this) {
         case ENGLISH:
            return ArrayIds.settings_words_input_options_eng;
         case RUSSIAN:
            return ArrayIds.settings_words_input_options_rus;
         default:
            return 0;
      }
   }

   public int getCardModeOptionsRes() {
      switch (this) {
         case ENGLISH:
            return ArrayIds.settings_word_card_mode_options_eng;
         case RUSSIAN:
            return ArrayIds.settings_word_card_mode_options_rus;
         default:
            return 0;
      }
   }

   public Locale getLocale() {
      switch (this) {
         case ENGLISH:
            return englishLocale;
         case RUSSIAN:
            return russianLocale;
         default:
            return englishLocale;
      }
   }

   public int getNewWordsCardModeRes() {
      switch (this) {
         case ENGLISH:
            return ArrayIds.settings_new_words_card_mode_options_eng;
         case RUSSIAN:
            return ArrayIds.settings_new_words_card_mode_options_rus;
         default:
            return 0;
      }
   }

   public String getLowerCode() {
      // Lowercases with Locale.ENGLISH so the result does not change with the device locale: "ENG"
      // always becomes "eng".
      return this.code.toLowerCase(Locale.ENGLISH);
   }

   public String getCode() {
      return this.code;
   }

   /**
    * A null cache field means not yet parsed. An empty raw string caches an immutable empty list,
    * so later calls skip parsing. If parsing throws, the catch returns an empty list without
    * caching it, so the next call tries to parse again.
    */
   public List<Example> getExamples(Word word) {
      try {
         List<Example> examples;
         switch (this) {
            case ENGLISH:
               // parsed examples are cached on the word
               if (word.examplesEng == null) {
                  String rawEng = word.getExamplesRawEng();
                  if (TextUtils.isEmpty(rawEng)) {
                     examples = Collections.emptyList();
                  } else {
                     examples = gson.fromJson(rawEng, gsonType);
                  }

                  word.examplesEng = examples;
               }

               return word.examplesEng;
            case RUSSIAN:
               if (word.examplesRus == null) {
                  String rawRus = word.getExamplesRawRus();
                  if (TextUtils.isEmpty(rawRus)) {
                     examples = Collections.emptyList();
                  } else {
                     examples = gson.fromJson(rawRus, gsonType);
                  }

                  word.examplesRus = examples;
               }

               return word.examplesRus;
            default:
               return Collections.emptyList();
         }
      } catch (Exception e) {
         return Collections.emptyList();
      }
   }

   public String getWordText(Word word) {
      switch (this) {
         case ENGLISH:
            return word.getEng();
         case RUSSIAN:
            return word.getRus();
         default:
            return "";
      }
   }

   public void setDictWord(Category category, String value) {
      switch (this) {
         case ENGLISH:
            category.setEmail(value);
            break;
         case RUSSIAN:
            category.setToken(value);
            break;
         default:
            break;
      }
   }

   /**
    * With skipEmpty, an example is dropped only when both sentence and translation are empty: for
    * ("a","") and ("",""), only the first is kept. The filtered list goes into the cache and is
    * serialized as the raw JSON, so getExamples returns it without re-parsing.
    */
   public void setExamples(Word word, List<Example> examples, boolean skipEmpty) {
      List<Example> filtered = new ArrayList<>(examples.size());

      for (Example example : examples) {
         if (skipEmpty && TextUtils.isEmpty(example.getSentence()) && TextUtils.isEmpty(example.getTranslation())) {
            continue;
         }

         filtered.add(example);
      }

      switch (this) {
         case ENGLISH:
            word.examplesEng = filtered;
            word.setExamplesRawEng(gson.toJson(filtered));
            break;
         case RUSSIAN:
            word.examplesRus = filtered;
            word.setExamplesRawRus(gson.toJson(filtered));
            break;
         default:
            break;
      }
   }

   public void setWordText(Word word, String text) {
      switch (this) {
         case ENGLISH:
            word.setEng(text);
            break;
         case RUSSIAN:
            word.setRus(text);
            break;
         default:
            break;
      }
   }

   /**
    * Returns false for both languages.
    */
   public boolean isTranscribed() {
      return false;
   }

   public String getTag() {
      return this.getCode();
   }

}
