/*
 * Keeps the drawing's layers in one shared ordered list, with the most recently added layer at
 * index 0 and at most three layers at a time. getInstance reuses a single static model, while
 * getNewInstance replaces it and restarts id numbering at 1. Callers ask getNewLayerID for the
 * next id, then call addLayer, which advances the counter only on success. setEditLayer, and
 * addLayer with trigEdit, clear every other editNow flag first. removeLayerData and getEditLayer
 * promote the front layer when none is editing.
 */
package com.priledor.paintshop.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class LayersModel {

  private static final int MAX_LAYERS = 3;
  
  private Vector<LayerData> layers = new Vector<LayerData>();
  
  private static LayersModel layersModel = null;
  
  /**
   * Static, so it survives getInstance calls and is reset only by getNewInstance; it holds the id
   * the next added layer should use.
   */
  private static int idCounter = 1;
  
  private LayersModel(){
  }
  
  public static LayersModel getInstance(){
    if (layersModel == null){
      layersModel = new LayersModel(); 
    }
    return layersModel;
  }
  
  public static LayersModel getNewInstance(){
    idCounter = 1;
    layersModel = new LayersModel(); 
    return layersModel;
  }
  
  public boolean addLayer(LayerData ld, boolean trigEdit){
    boolean isAdded = true;
    if (!isMaxLayersReached()){
      if (trigEdit){
        resetAllEdit();
        ld.setEditNow(true);
      }
      // New layers go to the front, so adding ids 1 then 2 gives [2, 1]. Once three layers are
      // held a new one is refused and the counter does not move.
      layers.add(0, ld);
      idCounter++;
    }
    else isAdded = false;
    return isAdded;
  }
  
  public boolean isMaxLayersReached(){
    if (layers.size() >= MAX_LAYERS) return true;
    else return false;
  }
  
  public LayerData getLayerData(int id){
    LayerData ld = null;
    for (LayerData l: layers){
      if (l.getId() == id){
        ld = l;
        break;
      }
    }
    return ld;
  }
  
  public int getNewLayerID(){
    return idCounter;
  }
  
  public boolean moveUp(LayerData ld){
    // The layer must be in the list. Moving up means toward index 0: for [A, B, C] and C, the
    // index is 2, removal leaves [A, B], and insertion at 1 yields [A, C, B]. The front layer
    // returns false.
    int index = layers.indexOf(ld);
    if (index == 0) return false;
    layers.remove(ld);
    layers.insertElementAt(ld, index -1);
    return true;
  }
  
  public boolean moveDown(LayerData ld){
    int index = layers.indexOf(ld);
    // The last layer cannot move down and returns false. Otherwise the layer swaps with its next
    // neighbour, so [A, B, C] with A becomes [B, A, C].
    if (index == layers.size() -1) return false;
    layers.remove(ld);
    layers.insertElementAt(ld, index + 1);
    return true;
  }
  
  public void removeLayerData(LayerData ld){
    // The last remaining layer is never removed, only logged. If removal leaves no editing layer,
    // the front layer becomes the editing one and is unhidden.
    if (layers.size() <= 1){
      Log.i("painteasy", "layers has only 1 layer left");
    }
    else {
      layers.remove(ld);
      if (!hasEditingLayerEnabled() && layers.size() > 0){
        ld = layers.firstElement();
        ld.setEditNow(true);
        ld.setHide(false);
      }
    }
  }
  
  /**
   * Bitmaps come in list order, front layer first, skipping hidden layers.
   */
  public List<Bitmap> getVisibleBitmaps(){
    List<Bitmap> bitmaps = new ArrayList<Bitmap>();
    for (LayerData ld: layers){
      if (ld.isHide()) continue;
      bitmaps.add(ld.getBitmap());
    }
    return bitmaps;
  }
  
  public List<Bitmap> getAllBitmaps(){
    List<Bitmap> bitmaps = new ArrayList<Bitmap>();
    for (LayerData ld: layers){
      bitmaps.add(ld.getBitmap());
    }
    return bitmaps;
  }
  
  /**
   * Returns the model's own vector, so callers that change it change the model.
   */
  public Vector<LayerData> getLayers() {
    return layers;
  }
  
  public void resetAllEdit(){
    for (LayerData ld: layers){
      ld.setEditNow(false);
    }
  }
  
  public boolean hasEditingLayerEnabled(){
    boolean isEnabled = false;
    for (LayerData ld: layers){
      if (ld.isEditNow()){
        isEnabled = true;
        break;
      }
    }
    return isEnabled;
  }
  
  public LayerData getEditLayer(){
    // When no layer is editing, the front layer is promoted, unhidden and returned; null comes
    // back only for an empty list.
    if (!hasEditingLayerEnabled() && layers.size() > 0){
      LayerData ld = layers.get(0);
      ld.setEditNow(true);
      ld.setHide(false);
      return ld;
    }
    else{
      for (LayerData ld: layers){
        if (ld.isEditNow()) return ld;
      }      
      return null;
    }
  }
  
  public void setEditLayer(LayerData ld){
    resetAllEdit();
    ld.setEditNow(true);
  }
  
  public boolean isLayerAvailable(int layerId){
    boolean isAvailable = false;
    for (LayerData ld: layers){
      if (ld.getId() == layerId) {
        isAvailable = true;
        break;
      }
    }
    return isAvailable;
  }
  
  @Override
  public String toString() {
    return "LayersModel [layers=" + layers + "]";
  }
}
