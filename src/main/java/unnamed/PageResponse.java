package unnamed;

import java.util.Vector;

// A parsed page reply (ResponseParser.parseHomeResponse).
public class PageResponse {
	// NewsItems and ScreenElement ads
	public Vector items = new Vector(1, 1);
	// page kind (parseCommand of responseType/listLayout)
	public int kind;
	// header status
	public String status;
	// root <imgLink>
	public String imageUrl;
	public String subscriptionId;
	public String searchExText;
	public String searchButtonText;
	public String searchName;
	public String searchValue;
	public String searchLink;
	public String searchMethod;
	public String searchDefault;
	public boolean searchUnicodeEditor;
	public int searchEditType;
	public String advancedSearchText;
	public MenuSettings advancedSearchForm;
	public String defaultListLink;
	public String defaultListValue;

	// Pages: -1 error, 1 list, 6 photos, 8 collections. Items: 3 detail, 7 photo, 9 collection,
	// 10 form, 1/2/5 in-place links (list, prev, next), 0 not selectable.
	public static short parseCommand(String s) {
		if (s == null)
			return 0;
		if (s.equals("error"))
			return -1;
		if (s.equals("list"))
			return 1;
		if (s.equals("prev"))
			return 2;
		if (s.equals("detail"))
			return 3;
		if (s.equals("next"))
			return 5;
		if (s.equals("photos"))
			return 6;
		if (s.equals("photo"))
			return 7;
		if (s.equals("collections"))
			return 8;
		if (s.equals("collection"))
			return 9;
		if (s.equals("form"))
			return 10;
		return 0;
	}
}
