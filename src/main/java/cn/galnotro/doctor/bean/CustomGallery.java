/*
 * Holds one gallery entry: a path string plus a selection flag that starts false.
 */
package cn.galnotro.doctor.bean;

public class CustomGallery {

	public String sdcardPath;
	public boolean isSeleted = false;
}
