/*
 * Collects the handset's network and device identifiers from system properties and stores them in
 * LocationInfo when refresh is called. Each getter first tries the property keys for the platform
 * code in PlatformKeys.platform, and most then fall through generic keys until one yields a
 * non-blank value. Any exception raised during a lookup is swallowed, and the getter returns
 * whatever its local value held at that point, which starts as an empty string. On some platforms
 * getMcc and getMnc derive their values from the IMSI when no dedicated property is found. A
 * shared instance is reached through getInstance.
 */
package unnamed;

public final class PhoneInfoReader {
    /**
     * Created on first use by getInstance and reused afterwards.
     */
    private static PhoneInfoReader instance = null;

    public static PhoneInfoReader getInstance() {
        if (instance == null) {
            instance = new PhoneInfoReader();
        }
        return instance;
    }

    /**
     * Returns the location area code, falling back to "0" when neither the platform key nor any of
     * the three generic keys gives a non-blank value, so it ends blank only if an exception
     * interrupts the lookup.
     */
    private static String getLac() {
        String lacValue = "";
        try {
            switch (PlatformKeys.platform) {
                case 0://NOKIA
                    lacValue = System.getProperty("com.nokia.mid.lac");
                    break;
                case 1://SONYERICSSON
                    lacValue = System.getProperty("com.sonyericsson.net.lac");
                    break;
                case 3://SAMSUNG
                    lacValue = System.getProperty("com.samsung.cellid");
                    if (StringUtils.isBlank(lacValue)) {
                        lacValue = System.getProperty("LAC");
                    }
                    break;
                case 5://SIEMENS
                    lacValue = System.getProperty("com.siemens.cellid");
                    break;
                // Platform 2 has no key of its own here and goes straight to the generic keys.
                case 2://MOTOROLA
                    break;
                case 4://LG
                    lacValue = System.getProperty("com.lge.net.lac");
                    if (StringUtils.isBlank(lacValue)) {
                        lacValue = System.getProperty("com.3g.net.roaming.lac");
                    }
                    break;
            }
            if (StringUtils.isBlank(lacValue)) {
                lacValue = System.getProperty("LocAreaCode");
            }
            if (StringUtils.isBlank(lacValue)) {
                lacValue = System.getProperty("cid");
            }
            if (StringUtils.isBlank(lacValue)) {
                lacValue = System.getProperty("phone.lac");
            }
            if (StringUtils.isBlank(lacValue)) {
                lacValue = "0";
            }
        } catch (Exception e1) {
        }
        return lacValue;
    }

    private PhoneInfoReader() {
    }

    /**
     * Returns the cell ID; after the platform key it tries four generic spellings and, unlike
     * getLac, returns the last lookup's result even when that is blank.
     */
    private static String getCellId() {
        String cellId = "";
        try {
            switch (PlatformKeys.platform) {
                case 1://SONYERICSSON
                    cellId = System.getProperty("com.sonyericsson.net.cellid");
                    break;
                case 0://NOKIA
                    cellId = System.getProperty("com.nokia.mid.cellid");
                    break;
                case 3://SAMSUNG
                    cellId = System.getProperty("com.samsung.cellid");
                    break;
                case 5://SIEMENS
                    cellId = System.getProperty("com.siemens.cellid");
                    break;
                case 2://MOTOROLA
                    break;
                case 4://LG
                    cellId = System.getProperty("com.lge.net.cellid");
                    if (StringUtils.isBlank(cellId)) {
                        cellId = System.getProperty("com.3g.net.roaming.cellid");
                    }
                    break;
            }
            if (StringUtils.isBlank(cellId)) {
                cellId = System.getProperty("Cell-ID");
            }
            if (StringUtils.isBlank(cellId)) {
                cellId = System.getProperty("CellID");
            }
            if (StringUtils.isBlank(cellId)) {
                cellId = System.getProperty("phone.cid");
            }
            if (StringUtils.isBlank(cellId)) {
                cellId = System.getProperty("CELLID");
            }
        } catch (Exception e) {
        }
        return cellId;
    }

    /**
     * Returns the mobile country code; platforms 3 and 5 have no case here and rely only on the
     * three generic keys.
     */
    private String getMcc() {
        String mccValue = "";
        try {
            switch (PlatformKeys.platform) {
                case 0://NOKIA
                    mccValue = System.getProperty("com.nokia.mid.mobinfo.IMSI");
                    if (StringUtils.isBlank(mccValue)) {
                        mccValue = System.getProperty("com.nokia.mid.countrycode");
                    }
                    break;
                case 1://SONYERICSSON
                    mccValue = System.getProperty("com.sonyericsson.net.mcc");
                    break;
                case 2://MOTOROLA
                    // Platform 2 takes the first three IMSI characters, which hold the country
                    // code, so an IMSI beginning 310 gives "310". If the IMSI has fewer than three
                    // characters, substring throws and the method returns an empty string without
                    // trying the generic keys.
                    if (getImsi().equals("")) {
                        mccValue = "";
                    } else {
                        mccValue = getImsi().substring(0, 3);
                    }
                    break;
                case 4://LG
                    mccValue = System.getProperty("com.lge.net.mcc");
                    if (StringUtils.isBlank(mccValue)) {
                        mccValue = System.getProperty("com.3g.net.roaming.cmcc");
                    }
                    break;
            }
            if (StringUtils.isBlank(mccValue)) {
                mccValue = System.getProperty("phone.mcc");
            }
            if (StringUtils.isBlank(mccValue)) {
                mccValue = System.getProperty("mcc");
            }

            if (StringUtils.isBlank(mccValue)) {
                mccValue = System.getProperty("MCC");
            }
        } catch (Exception e) {
        }
        return mccValue;
    }

    /**
     * Returns the IMSI; platform 0 tries two platform keys, platform 2 one, and every other
     * platform the uppercase key and then a phone-prefixed key, before all of them fall back to
     * the lowercase "imsi" key.
     */
    private static String getImsi() {
        String imsi = "";
        try {
            switch (PlatformKeys.platform) {
                case 0://NOKIA
                    imsi = System.getProperty("com.nokia.mid.mobinfo.IMSI");
                    if (StringUtils.isBlank(imsi)) {
                        imsi = System.getProperty("com.nokia.mid.imsi");
                    }
                    break;
                case 2://MOTOROLA
                    imsi = System.getProperty("IMSI");
                    break;
                default:
                    imsi = System.getProperty("IMSI");
                    if (StringUtils.isBlank(imsi)) {
                        imsi = System.getProperty("phone.imsi");
                    }
                    break;
            }
            if (StringUtils.isBlank(imsi)) {
                imsi = System.getProperty("imsi");
            }
        } catch (Exception e1) {
        }
        return imsi;
    }

    /**
     * Returns the IMEI from platform-specific keys only; platforms outside 0 to 5 try two generic
     * keys, and no fallback follows the switch, so the result is whatever the last lookup
     * returned.
     */
    private static String getImei() {
        String imei = "";
        try {
            switch (PlatformKeys.platform) {
                case 0://NOKIA
                    imei = System.getProperty("phone.imei");
                    if (StringUtils.isBlank(imei)) {
                        imei = System.getProperty("com.nokia.imei");
                    }
                    if (StringUtils.isBlank(imei)) {
                        imei = System.getProperty("com.nokia.mid.imei");
                    }
                    break;
                case 2://MOTOROLA
                    imei = System.getProperty("IMEI");
                    imei = System.getProperty("com.motorola.IMEI");
                    break;
                case 3://SAMSUNG
                    imei = System.getProperty("com.samsung.imei");
                    break;
                case 1://SONYERICSSON
                    imei = System.getProperty("com.sonyericsson.imei");
                    break;
                case 4://LG
                    imei = System.getProperty("com.lge.imei");
                    break;
                case 5://SIEMENS
                    imei = System.getProperty("com.siemens.IMEI");
                    break;
                default:
                    imei = System.getProperty("IMEI");
                    if (StringUtils.isBlank(imei)) {
                        imei = System.getProperty("phone.imei");
                    }
                    break;
            }
        } catch (Exception e) {
        }
        return imei;
    }

    /**
     * Returns the mobile network code; platform 3 goes straight to the three generic keys.
     */
    private String getMnc() {
        String mncValue = "";
        try {
            switch (PlatformKeys.platform) {
                case 0://NOKIA
                    mncValue = System.getProperty("com.nokia.mid.networkid");
                    if (StringUtils.isBlank(mncValue)) {
                        // When the network-ID key is blank, platform 0 takes IMSI characters 3 and
                        // 4, as platform 2 always does; an IMSI of 310150123456789 gives "15". A
                        // too-short IMSI makes substring throw, which skips the generic keys.
                        if (getImsi().equals("")) {
                            mncValue = "";
                        } else {
                            mncValue = getImsi().substring(3, 5);
                        }
                    }
                    break;
                case 1://SONYERICSSON
                    mncValue = System.getProperty("com.sonyericsson.net.mnc");
                    break;
                case 2://MOTOROLA
                    if (getImsi().equals("")) {
                        mncValue = "";
                    } else {
                        mncValue = getImsi().substring(3, 5);
                    }
                    break;
                case 3://SAMSUNG
                    break;
                case 4://LG
                    mncValue = System.getProperty("com.lge.net.cmnc");
                    if (StringUtils.isBlank(mncValue)) {
                        mncValue = System.getProperty("com.3g.net.roaming.cmnc");
                    }
                    break;
            }
            if (StringUtils.isBlank(mncValue)) {
                mncValue = System.getProperty("phone.mnc");
            }
            if (StringUtils.isBlank(mncValue)) {
                mncValue = System.getProperty("mnc");
            }
            if (StringUtils.isBlank(mncValue)) {
                mncValue = System.getProperty("MNC");
            }
        } catch (Exception e) {
        }
        return mncValue;
    }

    /**
     * Reads all six values afresh and overwrites LocationInfo's static fields; each getter does
     * its own property lookups, so nothing is cached between calls.
     */
    public final void refresh() {
        LocationInfo.cellId = getCellId();
        LocationInfo.lac = getLac();
        LocationInfo.mcc = getMcc();
        LocationInfo.mnc = getMnc();
        LocationInfo.imsi = getImsi();
        LocationInfo.imei = getImei();
    }
}
