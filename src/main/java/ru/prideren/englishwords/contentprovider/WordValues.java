package ru.prideren.englishwords.contentprovider;

import android.content.ContentValues;
import android.text.TextUtils;

import app.category.format.Language;

import java.util.ArrayList;
import java.util.List;

import ru.prideren.data.entities.db.Word;

/**
 * The word columns ExtWordsContentProvider reads and lists: "id" (the other app's word id), "word",
 * "transcription" and one translation per Language named by its lower code ("eng", "rus").
 */
class WordValues {

  /** Select-list entries over WORD W, each named by its public column. */
  static List<String> getColumns() {
    List<String> columns = new ArrayList<>();
    columns.add("W.EXT_SOURCE_ID AS id");
    columns.add("W.WORD AS word");
    columns.add("W.TRANSCRIPTION AS transcription");
    for(Language language : Language.values()) {
      columns.add("W." + language.getTag() + " AS " + language.getLowerCode());
    }
    return columns;
  }

  /** Copies the public columns into the word; false when the word or every translation is missing. */
  static boolean fill(Word word, ContentValues values) {
    word.setWord(values.getAsString("word"));
    word.setTranscription(values.getAsString("transcription"));
    boolean translated = false;
    for(Language language : Language.values()) {
      String text = values.getAsString(language.getLowerCode());
      language.setWordText(word, text);
      translated |= !TextUtils.isEmpty(text);
    }
    return !TextUtils.isEmpty(word.getWord()) && translated;
  }
}
