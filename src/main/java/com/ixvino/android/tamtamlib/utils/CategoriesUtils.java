package com.ixvino.android.tamtamlib.utils;

import com.ixvino.android.tamtamlib.R;

public class CategoriesUtils
{

  /** Map from a news category id to the corresponding label.
   * 
   * @param newsCategory News category (value from XML Feeds)
   * @return String resource id of the label for the category, 0 if unknown
   */
  public static int getLabelIdForCategory(String newsCategory)
  {
    // Keys must match the feed values exactly, case included, so a variant spelling falls through
    // to 0; a null category throws here rather than returning 0.
    if (newsCategory.equals("news"))
      return R.string.news;
    else if (newsCategory.equals("society"))
      return R.string.society;
    else if (newsCategory.equals("show-biz"))
      return R.string.showbiz;
    else if (newsCategory.equals("sports"))
      return R.string.sports;
    else if (newsCategory.equals("science&technologies"))
      return R.string.science_and_tech;
    else if (newsCategory.equals("economy"))
      return R.string.economy;
    else if (newsCategory.equals("fashion"))
      return R.string.fashion;
    else if (newsCategory.equals("ladies corner"))
      return R.string.ladies_corner;
    else if (newsCategory.equals("miscelleanous"))
      return R.string.misc;

    // Callers must check for 0 before resolving it, since 0 is never a valid string resource id.
    return 0;
  }

}
