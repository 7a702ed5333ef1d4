/*
 * Holds the descriptive fields of one item (name, paths, label, hint, price and level) behind
 * plain getters and setters. Nothing is validated: each setter stores its argument as given, and
 * unset fields stay null or 0.
 */
package unnamed;

public final class ItemInfo
{
  private String name;
  private String path;
  private String label;
  private String iconPath;
  private String hint;
  /**
   * Price and level are plain ints, with no range checks.
   */
  private int price;
  private int level;
  
  public final int getPrice()
  {
    return this.price;
  }
  
  public final String getIconPath()
  {
    return this.iconPath;
  }
  
  public final String getLabel()
  {
    return this.label;
  }
  
  public final int getLevel()
  {
    return this.level;
  }
  
  public final String getPath()
  {
    return this.path;
  }
  
  public final String getName()
  {
    return this.name;
  }
  
  public final String getHint()
  {
    return this.hint;
  }
  
  public final void setName(String paramString)
  {
    this.name = paramString;
  }
  
  public final void setPath(String paramString)
  {
    this.path = paramString;
  }
  
  public final void setLevel(int paramInt)
  {
    this.level = paramInt;
  }
  
  public final void setLabel(String paramString)
  {
    this.label = paramString;
  }
  
  public final void setIconPath(String paramString)
  {
    this.iconPath = paramString;
  }
  
  public final void setPrice(int paramInt)
  {
    this.price = paramInt;
  }
  
  public final void setHint(String paramString)
  {
    this.hint = paramString;
  }
}
