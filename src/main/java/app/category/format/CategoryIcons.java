/*
 * Keeps one shared map from category keys to drawable resource ids, filled once when the instance
 * is first requested. The constructor loads the inherited icons map and getInstance hands out that
 * single object, so every caller sees the same entries.
 */
package app.category.format;

import res.Drawables;

public class CategoryIcons extends CategoryIconMap {
   private static CategoryIcons instance;

   /**
    * Private so getInstance is the only way to build the map; the map keys are the strings callers
    * look up, and several keys point at drawables with other names, such as "professions" to
    * cat_ic_career and "body" to cat_ic_body_parts.
    */
   private CategoryIcons() {
      this.icons.put("custom", Drawables.cat_ic_custom);
      this.icons.put("nvdb1", Drawables.cat_ic_nvdb1);
      this.icons.put("nvdb2", Drawables.cat_ic_nvdb2);
      this.icons.put("animals", Drawables.cat_ic_animals);
      this.icons.put("colors", Drawables.cat_ic_colors);
      this.icons.put("family", Drawables.cat_ic_family);
      this.icons.put("food", Drawables.cat_ic_food);
      this.icons.put("money", Drawables.cat_ic_money);
      this.icons.put("numbers", Drawables.cat_ic_numbers);
      this.icons.put("numbers_ordinals", Drawables.cat_ic_numbers_ordinals);
      this.icons.put("time_days_of_week", Drawables.cat_ic_days_of_week);
      this.icons.put("time_months", Drawables.cat_ic_time_calendar);
      this.icons.put("time_seasons", Drawables.cat_ic_seasons);
      this.icons.put("town", Drawables.cat_ic_town);
      this.icons.put("travel", Drawables.cat_ic_travel);
      this.icons.put("clothing", Drawables.cat_ic_clothing);
      this.icons.put("professions", Drawables.cat_ic_career);
      this.icons.put("body", Drawables.cat_ic_body_parts);
   }

   /**
    * Creates the instance on the first call and returns that same object on every later call, so
    * the constructor's puts run once per process.
    */
   public static CategoryIcons getInstance() {
      if (instance == null) {
         instance = new CategoryIcons();
      }
      return instance;
   }
}
