/*
 * Callback that hands an updated PaintData to its implementer.
 */
package com.priledor.paintshop.album;

import com.brilavex.painteasy.data.PaintData;

public interface OnRatingCompleted {
	public void updatePaintingModel(PaintData data); 
}
