/*
 * Describes one drawing layer: an id, a bitmap, a display name, and flags for hidden and currently
 * edited. LayersModel keeps these in an ordered list and uses the flags to choose which bitmaps to
 * show and which layer takes edits.
 */
package com.priledor.paintshop.util;

import android.graphics.Bitmap;

public class LayerData {
  
  public static final String ORDER = "ORDER";

  public static final String NAME = "NAME";
  
  public static final String HIDE = "HIDE";
  
  public static final String EDITABLE = "EDITABLE";

  public static final String FILE_NAME = "FILENAME";
  
  private int id = -1;
  
  private String name = null;

  private Bitmap bitmap = null;
  
  private boolean hide = false;
  
  /**
   * Starts true, so a newly built layer counts as editing until LayersModel clears the flag.
   */
  private boolean editNow = true;
  
  public LayerData(int id, Bitmap b){
    this.id = id;
    this.bitmap = b;
    // The default name comes from the id, for example id 2 gives Layer2.
    this.name = "Layer" + id;
  }

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Bitmap getBitmap() {
    return bitmap;
  }

  public void setBitmap(Bitmap bitmap) {
    this.bitmap = bitmap;
  }

  public boolean isHide() {
    return hide;
  }

  public void setHide(boolean hide) {
    this.hide = hide;
  }

  public boolean isEditNow() {
    return editNow;
  }

  public void setEditNow(boolean editNow) {
    this.editNow = editNow;
  }

  @Override
  public String toString() {
    return "LayerData [id=" + id + ", name=" + name + ", bitmap=" + bitmap + ", hide=" + hide
        + ", editNow=" + editNow + "]";
  }
  
  
}
