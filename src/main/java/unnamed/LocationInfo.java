package unnamed;

// Cell and subscriber data sent with the requests.
public class LocationInfo {
	public static String cellId = "";
	public static String lac = "";
	public static String mcc = "";
	public static String mnc = "";
	public static String imsi = "";
	public static String imei = "";
	public static String latitude = "";
	public static String longitude = "";

	public static String getCellId() {
		return cellId == null ? "" : cellId;
	}
}
