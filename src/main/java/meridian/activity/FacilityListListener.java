package meridian.activity;

/**
 * Selection callbacks of the facilities list.
 */
interface FacilityListListener {
	boolean handleSelection(Object object);

	/**
	 * position is the row index in the facilities list.
	 */
	void openFacility(int position);
}
