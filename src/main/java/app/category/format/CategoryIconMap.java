package app.category.format;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import app.model.Category;

/**
 * Category code to drawable id. A category shows its chosen icon (CUSTOM_ICON) when that names a
 * known icon, else the icon of its own id, else the "custom" icon.
 */
public class CategoryIconMap {
   protected final Map<String, Integer> icons = new HashMap<>();

   public boolean hasIcon(String name) {
      return name != null && icons.containsKey(name);
   }

   public int getIcon(Category category) {
      String icon = category.getPath();
      if (!TextUtils.isEmpty(icon) && hasIcon(icon)) {
         return icons.get(icon);
      }
      if (hasIcon(category.getName())) {
         return icons.get(category.getName());
      }
      return icons.get("custom");
   }
}
