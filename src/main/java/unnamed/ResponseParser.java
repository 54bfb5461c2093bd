/*
 * Turns XML replies held in byte arrays into the app's model objects: country lists, the
 * upgrade-check configuration with its papers, paper lists, form popups, status records and home
 * pages. Every public parser wraps its bytes in a stream and first calls parseHeader, which reads
 * the root status and reason and returns the reader positioned past the header. The parser then
 * walks the remaining elements with next() until END_TAG, dispatching on tag names to private
 * readers for papers, categories, ads, search forms, subscriptions and form popups. Much of the
 * parsed data is not returned but written straight into static fields of AppCanvas,
 * ContentFetcher, ShareScreen and the current family, so a call can change shared state even when
 * it later fails. Each element loop needs every branch to consume its whole element, through
 * readText, skip or a nested loop, so that the next call to next() lands on a sibling or on the
 * parent's end tag.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

public final class ResponseParser {

    // XML header parsing: extract status and optional reason
    private static synchronized XmlReader parseHeader(InputStream input, Object target) {
        // The reader is created before the try so that it is returned even when opening or reading
        // fails. The caller then gets a reader wherever the failure left it, and nothing is stored
        // on the target, because storing is the last step.
        XmlReader xmlReader = new XmlReader();
        try {
            // Open XML stream (UTF-8) and step to root
            xmlReader.open(input, "UTF-8");
            // Two events are consumed before any attribute is read; the attributes read below
            // belong to the element reached by the second call.
            xmlReader.next();
            xmlReader.next();

            // Read the status attribute from the root; reason comes from a child element
            String status = null;
            // Both stay null when that element has no status attribute or no reason child, and
            // those nulls are what gets stored on the target.
            String reason = null;

            // Only the attribute named status is kept; if it were repeated, the last value would
            // win.
            int attrCount = xmlReader.attributeCount;
            for (int i = 0; i < attrCount; i++) {
                String name = xmlReader.attributeName(i);
                if (name.equals("status")) {
                    status = xmlReader.attributeValue(i);
                }
            }

            // Expect: <reason>...</reason>
            while (xmlReader.next() != XmlReader.END_TAG) {
                // Each child must be consumed here, by readText for reason and by skip for
                // anything else, so that the loop ends on the header's own end tag.
                String tag = xmlReader.tagName;
                if (tag.equals("reason")) {
                    // readText() reads the characters inside <reason> ... </reason>
                    reason = xmlReader.readText();
                } else {
                    // Skip other sub-tags
                    xmlReader.skip();
                }
            }

            // Step past the end of the header element
            xmlReader.next();

            // Store parsed status/reason on target object if it cares
            if (target instanceof UpgradeCheckScreen) {
                // Only these two target types receive the header. An UpgradeCheckScreen gets both
                // status and reason, a PageResponse gets only the status, and a null target or any
                // other type gets nothing.
                UpgradeCheckScreen screen = (UpgradeCheckScreen) target;
                screen.responseStatus = status;
                screen.customMessage = reason;
            } else if (target instanceof PageResponse) {
                PageResponse pr = (PageResponse) target;
                pr.status = status;
            }
        } catch (Exception e) {
        }
        // All callers keep parsing with this same reader, so its position after the final next()
        // decides where their own element loops start.
        return xmlReader;
    }

    // Countries list parser (returns Vector of entries or null)
    public static synchronized Vector parseCountries(byte[] data) {
        // Returns null for null input, for a list with no countries and on any parse error;
        // otherwise it returns one CacheEntry per country element, in document order. The
        // countryVer attribute of countryList overwrites AppCanvas.countryVer as soon as it is
        // read, and that change stays even if parsing later fails.
        Vector result = new Vector(1, 1);
        // Priority counter: three country elements get priorities 0, 1 and 2.
        int order = 0;

        if (data == null) {
            // Null input returns before any static field is touched.
            return null;
        }

        try {
            InputStream inputStream = new ByteArrayInputStream(data);
            // No target is given, so the header's status and reason are passed over but stored
            // nowhere.
            XmlReader xmlReader = parseHeader(inputStream, null);

            // Expect: <countryList>...</countryList>
            while (xmlReader.next() != XmlReader.END_TAG) {
                String tag = xmlReader.tagName;
                // Only countryList is descended into; any other sibling element is skipped whole.
                if (tag.equals("countryList")) {
                    int attrCount = xmlReader.attributeCount;
                    for (int i = 0; i < attrCount; i++) {
                        String attrName = xmlReader.attributeName(i);
                        // The version goes to the shared static field before any country is
                        // parsed.
                        if (attrName.equals("countryVer")) {
                            // Save version
                            AppCanvas.countryVer = xmlReader.attributeValue(i);
                        }
                    }
                    // inside <countryList>…</countryList>
                    while (xmlReader.next() != XmlReader.END_TAG) {
                        String countryTag = xmlReader.tagName;
                        // Children other than country are skipped, so stray elements never become
                        // entries.
                        if (countryTag.equals("country")) {
                            // Each <country> becomes one entry
                            CacheEntry country = new CacheEntry();

                            // Read attributes of <country>
                            int cntAttrs = xmlReader.attributeCount;
                            for (int i = 0; i < cntAttrs; i++) {
                                String attr = xmlReader.attributeName(i);
                                // Unknown attributes are ignored, and a missing attribute leaves
                                // that field as a new CacheEntry has it.
                                if (attr.equals("fKey")) {
                                    country.id = xmlReader.attributeValue(i);
                                } else if (attr.equals("isPhoneFont")) {
                                    String v = xmlReader.attributeValue(i);
                                    // These flags are true only for the exact value Y; N, y or any
                                    // other text gives false.
                                    country.phoneFont = v.equals("Y");
                                } else if (attr.equals("iso_code")) {
                                    country.isoCode = xmlReader.attributeValue(i);
                                } else if (attr.equals("code")) {
                                    country.code = xmlReader.attributeValue(i);
                                } else if (attr.equals("isSelected")) {
                                    String v = xmlReader.attributeValue(i);
                                    country.selected = v.equals("Y");
                                }
                            }

                            // Country name is the text inside <country>
                            country.name = xmlReader.readText();
                            // Priority is assigned after readText has consumed the element, and
                            // only country elements reach this line, so skipped siblings leave no
                            // gaps in the numbering.
                            country.priority = order++;

                            result.addElement(country);
                        } else {
                            xmlReader.skip();
                        }
                    }
                } else {
                    xmlReader.skip();
                }
            }

            // Finished parsing; keep null if nothing meaningful was added
            if (result == null || result.size() <= 0) {
                // An empty list is reported as null, so callers cannot tell an empty countryList
                // from a failed parse.
                result = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Entries parsed before the failure are dropped, so the method returns either all
            // countries or null.
            result = null;
        }
        return result;
    }

    // The upgradeCheck reply (config); returns the papers it lists, or none on a parse error
    public static synchronized Vector parseConfig(byte[] data, UpgradeCheckScreen target) {
        // Reads the upgradeCheck reply into three places. Status, reason, upgrade and splash data,
        // the family key and the received flags go into target; global settings go into static
        // fields; the papers are returned. target must not be null, because several branches write
        // to it. Returns null only for null data; on a parse error it returns an empty Vector, and
        // every static field already written keeps its new value.
        if (data == null) {
            return null;
        }

        // Starts empty, so a reply with no family or np element returns an empty list rather than
        // null.
        Vector fileEntries = new Vector(1, 1);

        XmlReader xmlReader = null;

        try {
            // Wrap the byte[] in an InputStream
            InputStream inputStream = new ByteArrayInputStream(data);

            // Parse common header (status/reason etc.) and get the reader
            xmlReader = parseHeader(inputStream, target);

            // Move once and then iterate children
            xmlReader.next();

            // One more event is consumed after the header before this loop starts. The loop then
            // reads each child by name until the end tag of the current element.
            while (xmlReader.next() != XmlReader.END_TAG) {
                String tag = xmlReader.tagName;

                if (tag.equals("clientId")) {
                    // clientId is stored only in the shared static field.
                    AppCanvas.clientId = xmlReader.readText();

                } else if (tag.equals("baseUrl")) {
                    String url = xmlReader.readText();
                    // The same URL becomes both the current and the default base URL.
                    AppCanvas.baseUrl = AppCanvas.defaultUrl = url;

                } else if (tag.equals("appUpgradeUrl")) {
                    // optional="Y|N"
                    int attrCount = xmlReader.attributeCount;

                    // upgradeOptional changes only when an optional attribute is present: Y gives
                    // true and any other value false. With no such attribute, the screen keeps its
                    // earlier value.
                    for (int i = 0; i < attrCount; i++) {
                        String name = xmlReader.attributeName(i);
                        if (name.equals("optional")) {
                            // If optional attr is Y, set upgradeOptional = true
                            target.upgradeOptional =
                                    (xmlReader.attributeValue(i).equals("Y"));
                        }
                    }

                    // text child = upgrade URL
                    target.upgradeUrl = xmlReader.readText();

                } else if (tag.equals("nfNpListUrl")) {
                    String listUrl = xmlReader.readText();
                    AppCanvas.newspaperListUrl = listUrl;
                    // Settings like this one are written to the AppCanvas static and copied into
                    // the current family only when a family is set; with none, only the static
                    // changes.
                    if (AppCanvas.currentFamily != null) AppCanvas.currentFamily.npListUrl = listUrl;

                } else if (tag.equals("splashUpgradeUrl")) {
                    // first attribute and text content of splashUpgradeUrl
                    AppCanvas.splashId = xmlReader.attributeValue(0);
                    // The splashId set just above comes from the first attribute by position,
                    // whatever its name; the element's text is the splash URL.
                    target.splashUrl = xmlReader.readText();

                } else if (tag.equals("friendSMS")) {
                    String friendSms = xmlReader.readText();
                    AppCanvas.friendSmsText = friendSms;
                    if (AppCanvas.currentFamily != null) AppCanvas.currentFamily.friendSms = friendSms;

                } else if (tag.equals("family")) {
                    // <family key=".." nameEng="" ... >
                    int attrCount = xmlReader.attributeCount;

                    // The family key is stored both globally and on the screen. The other family
                    // attributes go only to static fields, and groupByLang and downloadLogo are
                    // true only for Y.
                    for (int i = 0; i < attrCount; i++) {
                        String name = xmlReader.attributeName(i);
                        if (name.equals("key")) {
                            AppCanvas.familyKey = xmlReader.attributeValue(i);
                            target.familyKey = xmlReader.attributeValue(i);

                        } else if (name.equals("nameEng")) {
                            AppCanvas.familyName = xmlReader.attributeValue(i);
                        } else if (name.equals("npListVer")) {
                            AppCanvas.newspaperListVersion = xmlReader.attributeValue(i);
                        } else if (name.equals("groupByLang")) {
                            String v = xmlReader.attributeValue(i);
                            AppCanvas.groupByLanguage = v.equals("Y");
                        } else if (name.equals("downloadLogo")) {
                            String v = xmlReader.attributeValue(i);
                            AppCanvas.downloadLogos = v.equals("Y");
                        }
                    }

                    // readPapers returns a new Vector, so papers added by earlier np elements are
                    // replaced; with two family elements, only the last one's papers survive.
                    fileEntries = readPapers(xmlReader);
                    // readPapers catches its own errors, so this flag is set even when the paper
                    // list was cut short.
                    target.paperListReceived = true;

                } else if (tag.equals("np")) {
                    // <np>: one paper with its categories
                    FileEntry fileEntry = new FileEntry();
                    // A standalone np uses the same attributes as readPapers, but its categories
                    // are always kept whatever the client key is, and its order field is not
                    // assigned.
                    int attrCount = xmlReader.attributeCount;

                    for (int i = 0; i < attrCount; i++) {
                        String name = xmlReader.attributeName(i);

                        if (name.equals("key")) {
                            fileEntry.key = xmlReader.attributeValue(i);
                        } else if (name.equals("nameEng")) {
                            fileEntry.title = xmlReader.attributeValue(i);
                        } else if (name.equals("nameUni")) {
                            fileEntry.unicodeName = xmlReader.attributeValue(i);
                        } else if (name.equals("language")) {
                            fileEntry.language = xmlReader.attributeValue(i);
                        } else if (name.equals("inFamily")) {
                            // Boolean attributes of a paper are true only for the exact value Y.
                            fileEntry.inFamily = xmlReader.attributeValue(i).equals("Y");
                        } else if (name.equals("ctListVer")) {
                            fileEntry.categoryListVersion = xmlReader.attributeValue(i);
                        } else if (name.equals("dispLang")) {
                            fileEntry.displayLanguage = xmlReader.attributeValue(i);
                        } else if (name.equals("isPhoneFont")) {
                            fileEntry.phoneFont = xmlReader.attributeValue(i).equals("Y");
                        } else if (name.equals("isNaviPhoneFont")) {
                            fileEntry.naviPhoneFont = xmlReader.attributeValue(i).equals("Y");
                        } else if (name.equals("groupDisp")) {
                            fileEntry.group = xmlReader.attributeValue(i);
                        }
                    }

                    // its logo and categories
                    readPaperChildren(xmlReader, fileEntry, false);

                    // append to list
                    fileEntries.addElement(fileEntry);
                    // This flag is set for each np, so a single np element is enough to raise it.
                    target.categoryListReceived = true;

                } else if (tag.equals("sharePopupLink")) {
                    String link = xmlReader.readText();
                    AppCanvas.sharePopupLink = link;
                    if (AppCanvas.currentFamily != null) AppCanvas.currentFamily.sharePopupLink = link;

                } else if (tag.equals("shareMsg")) {
                    // shareMsg may have attribute replaceText, and text content
                    int attrCount = xmlReader.attributeCount;

                    // replaceText is copied to the family only when the attribute is present; the
                    // message text below is written either way.
                    for (int i = 0; i < attrCount; i++) {
                        String name = xmlReader.attributeName(i);
                        if (name.equals("replaceText")) {
                            AppCanvas.shareReplaceText = xmlReader.attributeValue(i);
                            if (AppCanvas.currentFamily != null)
                                AppCanvas.currentFamily.shareReplaceText = AppCanvas.shareReplaceText;
                        }
                    }
                    String text = xmlReader.readText();
                    AppCanvas.shareMessage = text;
                    if (AppCanvas.currentFamily != null)
                        AppCanvas.currentFamily.shareMsg = text;

                } else if (tag.equals("clReportLink")) {
                    String value = xmlReader.readText();
                    AppCanvas.reportLink = value;
                    if (AppCanvas.currentFamily != null)
                        AppCanvas.currentFamily.reportLink = value;

                } else if (tag.equals("feedBackLink")) {
                    String value = xmlReader.readText();
                    AppCanvas.feedbackLink = value;
                    if (AppCanvas.currentFamily != null)
                        AppCanvas.currentFamily.feedbackLink = value;

                } else if (tag.equals("adengine")) {
                    // read attributes: app-id, enabled, p1index, p2index; text = engine base URL
                    String enabled = "";
                    // enabled defaults to the empty string, so an adengine element with no enabled
                    // attribute switches ContentFetcher off at the end of this branch.
                    int attrCount = xmlReader.attributeCount;

                    for (int i = 0; i < attrCount; i++) {
                        String name = xmlReader.attributeName(i);
                        if (name.equals("app-id")) {
                            ContentFetcher.appId = xmlReader.attributeValue(i);
                        } else if (name.equals("enabled")) {
                            enabled = xmlReader.attributeValue(i); // "1" or other
                        } else if (name.equals("p1index")) {
                            // p1index and p2index must be integers. A non-numeric value throws
                            // NumberFormatException, which the outer catch turns into an empty
                            // result, after app-id may already be stored.
                            ContentFetcher.p1Index = Integer.parseInt(xmlReader.attributeValue(i));
                        } else if (name.equals("p2index")) {
                            ContentFetcher.p2Index = Integer.parseInt(xmlReader.attributeValue(i));
                        }
                    }

                    ContentFetcher.baseUrl = xmlReader.readText();

                    // A query separator is appended when the URL has none: a base of /ads becomes
                    // /ads?, while /ads?x=1 is left unchanged.
                    if (ContentFetcher.baseUrl.indexOf('?') == -1) {
                        ContentFetcher.baseUrl = ContentFetcher.baseUrl + "?";
                    }

                    // Only the exact value 1 turns the ad engine on.
                    ContentFetcher.setActive(enabled.equals("1"));

                } else if (tag.equals("registration")) {
                    // attributes: status (Y/N), optional
                    int attrCount = xmlReader.attributeCount;

                    for (int i = 0; i < attrCount; i++) {
                        String name = xmlReader.attributeName(i);
                        if (name.equals("status")) {
                            // isReg is true only for status Y.
                            AppCanvas.isReg = xmlReader.attributeValue(i).equals("Y");
                        } else if (name.equals("optional")) {
                            String v = xmlReader.attributeValue(i);
                            boolean optional = v.equals("Y");
                        }
                    }
                    // The element's text is taken as the registration link whatever the attributes
                    // held.
                    AppCanvas.registrationLink = xmlReader.readText();

                } else if (tag.equals("countryVer")) {
                    String value = xmlReader.readText();
                    // A new country list is requested only when the version differs from the
                    // stored one, and the stored version is updated at once. For example, stored 3
                    // and received 4 sets needsCountryList and stores 4. AppCanvas.countryVer must
                    // be non-null here, or equals throws and the catch empties the result.
                    if (!AppCanvas.countryVer.equals(value)) {
                        target.needsCountryList = true;
                        AppCanvas.countryVer = value;
                    }

                } else if (tag.equals("wakeup")) {
                    // <wakeup> may contain newsBaseUrl / triggerUrl
                    while (xmlReader.next() != XmlReader.END_TAG) {
                        // Only newsBaseUrl and triggerUrl are read, and each is also copied into
                        // the current family when one is set.
                        String sub = xmlReader.tagName;
                        if (sub.equals("newsBaseUrl")) {
                            String value = xmlReader.readText();
                            AppCanvas.newsBaseUrl = value;
                            if (AppCanvas.currentFamily != null) AppCanvas.currentFamily.newsBaseUrl = value;
                        } else if (sub.equals("triggerUrl")) {
                            String value = xmlReader.readText();
                            AppCanvas.triggerUrl = value;
                            if (AppCanvas.currentFamily != null) AppCanvas.currentFamily.triggerUrl = value;
                        }
                    }

                } else {
                    // Unknown top-level tag -> skip its subtree
                    xmlReader.skip();
                }
            } // end top-level loop

        } catch (Exception e) {
            // The list is emptied rather than set to null, so callers see an empty Vector on
            // failure. Values already written to target and to static fields are not rolled back.
            fileEntries.removeAllElements();
        }

        return fileEntries;
    }

    // The papers of an npList reply; reads from the given reader or from data when no reader is given
    public static synchronized Vector parsePapers(XmlReader xmlReader, byte[] data) {
        // Either continues with a reader the caller already holds or, when xmlReader is null,
        // parses data from the start through parseHeader with no target. Each child of the current
        // element is read as a family whose papers come from readPapers. Because the result is
        // reassigned for each child, only the last family's papers are returned. Errors are
        // swallowed; with a null reader and null data, the ByteArrayInputStream constructor throws
        // and the result is empty.
        Vector fileEntries = new Vector(1, 1);

        try {
            if (xmlReader == null) {
                InputStream inputStream = new ByteArrayInputStream(data);
                xmlReader = parseHeader(inputStream, null);
            }

            // iterate startTag/endTag structure
            while (xmlReader.next() != XmlReader.END_TAG) {
                // read attributes if present on the family node
                int attrCount = xmlReader.attributeCount;

                // Of the family attributes, only nameEng has an effect: it overwrites
                // AppCanvas.familyName.
                for (int i = 0; i < attrCount; i++) {
                    String name = xmlReader.attributeName(i);
                    if (name.equals("key")) {
                        String v = xmlReader.attributeValue(i);
                    } else if (name.equals("nameEng")) {
                        String v = xmlReader.attributeValue(i);
                        AppCanvas.familyName = v;
                    }
                }

                // delegate reading of the children to the internal reader
                fileEntries = readPapers(xmlReader);
            }

        } catch (Exception e) {
            // keep fileEntries as-is (could be empty or partially filled)
        }

        return fileEntries;
    }

    // Reads the child <np> papers until the end of the enclosing element
    private static synchronized Vector readPapers(XmlReader xmlReader) {
        // Reads every child of the current element as a paper, whatever its tag name, until that
        // element's end tag. Papers are returned in document order with order set to 0, 1, 2 and
        // so on. Errors are caught here, so the caller gets the papers completed before the
        // failure; a paper whose attributes fail to read is not added.
        int paperCount = 0; // local counter for ordering
        Vector fileEntries = new Vector(1, 1);

        try {

            while (xmlReader.next() != XmlReader.END_TAG) {
                // parse one np node
                FileEntry fileEntry = new FileEntry();
                int attrCount = xmlReader.attributeCount;

                // read attributes for np node (key, nameEng, nameUni, language, inFamily, ctListVer, dispLang,
                // isPhoneFont, isNaviPhoneFont, groupDisp)
                for (int i = 0; i < attrCount; i++) {
                    String attrName = xmlReader.attributeName(i);
                    // Unknown attributes are ignored, and inFamily, isPhoneFont and
                    // isNaviPhoneFont are true only for Y.
                    if (attrName.equals("key")) fileEntry.key = xmlReader.attributeValue(i);
                    else if (attrName.equals("nameEng")) fileEntry.title = xmlReader.attributeValue(i);
                    else if (attrName.equals("nameUni")) fileEntry.unicodeName = xmlReader.attributeValue(i);
                    else if (attrName.equals("language")) fileEntry.language = xmlReader.attributeValue(i);
                    else if (attrName.equals("inFamily")) fileEntry.inFamily = xmlReader.attributeValue(i).equals("Y");
                    else if (attrName.equals("ctListVer")) fileEntry.categoryListVersion = xmlReader.attributeValue(i);
                    else if (attrName.equals("dispLang")) fileEntry.displayLanguage = xmlReader.attributeValue(i);
                    else if (attrName.equals("isPhoneFont")) fileEntry.phoneFont = xmlReader.attributeValue(i).equals("Y");
                    else if (attrName.equals("isNaviPhoneFont")) fileEntry.naviPhoneFont = xmlReader.attributeValue(i).equals("Y");
                    else if (attrName.equals("groupDisp")) fileEntry.group = xmlReader.attributeValue(i);
                }

                // Parse children of this np node; categories are skipped when the client key contains "hunt"
                boolean skipCategories = StringUtils.isNotBlank(AppCanvas.clientFKey) && AppCanvas.clientFKey.indexOf("hunt") != -1;
                // Categories are dropped when the client key is non-blank and contains hunt
                // anywhere, as in xhunt1. The test is repeated for each paper but depends only on
                // the static key.
                readPaperChildren(xmlReader, fileEntry, skipCategories);

                // append the paper to the Vector; assign ordering index
                fileEntry.order = paperCount++;
                // order is assigned after the children are read and counts only papers that reach
                // this line, so the second paper gets order 1.
                fileEntries.addElement(fileEntry);
            }

        } catch (Exception e) {
            // returns whatever was parsed
        }

        return fileEntries;
    }

    // The children of an <np>: its logo (imgLink) and its categories (ct, clCt, vCt1)
    private static void readPaperChildren(XmlReader xmlReader, FileEntry paper, boolean skipCategories) {
        // Fills paper from the children of its np element until that element's end tag. imgLink
        // becomes the logo URL, and each ct, clCt or vCt1 child becomes one Resource appended to
        // paper.categories, with the three tags treated alike. Errors are printed and swallowed,
        // so the paper keeps whatever was read before the failure.
        try {
            // Counts kept categories only; with skipCategories true it stays 0 and nothing is
            // appended.
            int categoryCount = 0;

            while (xmlReader.next() != XmlReader.END_TAG) {
                String tag = xmlReader.tagName;

                if (tag.equals("titleImg")) {
                    // titleImg is read only to consume it.
                    String img = xmlReader.readText();

                } else if (tag.equals("imgLink")) {
                    paper.logoUrl = xmlReader.readText();

                } else if (tag.equals("ct") || tag.equals("clCt") || tag.equals("vCt1")) {
                    if (skipCategories) {
                        // skip passes over the whole category subtree, children included, so the
                        // loop stays aligned just as it does when a category is read.
                        xmlReader.skip();
                    } else {
                        Resource resource = new Resource();
                        int j = 0;
                        int attrCount = xmlReader.attributeCount;

                        while (j < attrCount) {
                            String a = xmlReader.attributeName(j);
                            if (a.equals("key")) {
                                resource.key = xmlReader.attributeValue(j);
                            } else if (a.equals("nameEng")) {
                                resource.label = xmlReader.attributeValue(j);
                            } else if (a.equals("nameUni")) {
                                resource.localName = xmlReader.attributeValue(j);
                            } else if (a.equals("link")) {
                                String s = xmlReader.attributeValue(j);
                                // Without rich lists, the link gets a single-ad parameter
                                // appended: a link ending in ?c=1 becomes ?c=1&numAds=1.
                                if (PageCache.richLists) {
                                    resource.link = s;
                                } else {
                                    resource.link = s + "&numAds=1";
                                }
                            } else if (a.equals("optional")) {
                                // optional is true only for Y.
                                resource.optional = xmlReader.attributeValue(j).equals("Y");
                            }
                            j++;
                        }

                        // read or skip inner children of ct
                        while (xmlReader.next() != XmlReader.END_TAG) {
                            // A category's own titleImg and imgLink are read and discarded, and
                            // any other child is skipped, so the category element is fully
                            // consumed before the Resource is stored.
                            String ctChild = xmlReader.tagName;
                            if (ctChild.equals("titleImg")) {
                                xmlReader.readText();
                            } else if (ctChild.equals("imgLink")) {
                                xmlReader.readText();
                            } else {
                                xmlReader.skip();
                            }
                        }

                        // Priorities follow document order among kept categories: the first is 0,
                        // the next 1.
                        resource.priority = categoryCount++;
                        boolean clCt = tag.equals("clCt");
                        // Categories are added to the paper's existing categories Vector, so the
                        // FileEntry must already hold that Vector.
                        paper.categories.addElement(resource);
                    }
                } else {
                    xmlReader.skip();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Form popups and standalone popups
    public static MenuSettings parseFormPopup(byte[] data) {
        // Returns the last formPopup found among the root's children. It returns null when none
        // was found, when that form had no items, or on any error. Each child of the current
        // element is treated as a container: its text attribute goes to AppCanvas.sharePopupText,
        // and its own children are searched for formPopup and shareServerUrl, the latter written
        // to ShareScreen.serverUrl.
        MenuSettings menu = null;
        try {
            InputStream inputStream = new ByteArrayInputStream(data);
            // No target is given, so the header's status is not kept and success shows only in the
            // returned menu.
            XmlReader xmlReader = parseHeader(inputStream, null);

            while (xmlReader.next() != XmlReader.END_TAG) {
                int attrCount = xmlReader.attributeCount;

                for (int i = 0; i < attrCount; i++) {
                    String name = xmlReader.attributeName(i);
                    if (name.equals("text")) {
                        AppCanvas.sharePopupText = xmlReader.attributeValue(i);
                    }
                }

                while (xmlReader.next() != XmlReader.END_TAG) {
                    String tag = xmlReader.tagName;
                    if (tag.equals("formPopup")) {
                        // delegate into formPopup parsing which uses MenuSettings/ItemSpec/MenuEntry
                        menu = readFormPopup(xmlReader);
                    } else if (tag.equals("shareServerUrl")) {
                        ShareScreen.serverUrl = xmlReader.readText();
                    }
                }
            }

        } catch (Exception e) {
        }
        return menu;
    }

    /**
     * Like parseFormPopup, but reads formPopup children of the current element directly and marks
     * the result as a registration form with required fields. If readFormPopup returns null for a
     * form without items, setting the flags throws, the catch swallows it, and the method returns
     * null.
     */
    public static MenuSettings parseStandalonePopup(byte[] data) {
        MenuSettings menu = null;
        try {
            InputStream inputStream = new ByteArrayInputStream(data);
            XmlReader xmlReader = parseHeader(inputStream, null);
            while (xmlReader.next() != XmlReader.END_TAG) {
                String tag = xmlReader.tagName;

                // With several formPopup children, the menu from the last one is returned.
                if (tag.equals("formPopup")) {
                    menu = readFormPopup(xmlReader);
                    menu.fieldsRequired = true;
                    menu.registration = true;
                }
            }
        } catch (Exception e) {
        }
        return menu;
    }

    // small status parser
    public static StringRecord parseResponseStatus(byte[] data) {
        // Reads the attributes of the element that follows the header into a StringRecord: status,
        // msg, action and url, while responseType is read and dropped. The record is created
        // first, so even on a failure such as null data a record is returned, with its fields as a
        // new StringRecord has them. Null is returned only if constructing the record throws.
        StringRecord stringRecord = null;
        try {
            stringRecord = new StringRecord();
            InputStream inputStream = new ByteArrayInputStream(data);
            XmlReader xmlReader = parseHeader(inputStream, null);

            // These are attributes of the element parseHeader left the reader on; no child
            // elements are read.
            int attrCount = xmlReader.attributeCount;
            for (int i = 0; i < attrCount; i++) {
                String name = xmlReader.attributeName(i);
                if (name.equals("responseType")) {
                    String vt = xmlReader.attributeValue(i);
                } else if (name.equals("status")) {
                    stringRecord.status = xmlReader.attributeValue(i);
                } else if (name.equals("msg")) {
                    stringRecord.message = xmlReader.attributeValue(i);
                } else if (name.equals("action")) {
                    stringRecord.action = xmlReader.attributeValue(i);
                } else if (name.equals("url")) {
                    stringRecord.url = xmlReader.attributeValue(i);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return stringRecord;
    }

    // Home page parser
    public static PageResponse parseHomeResponse(byte[] data) {
        // Builds a PageResponse from a page reply. Root attributes set its kind and the ad engine
        // switch, and each root child becomes an item, an ad placed in the item list, a
        // subscription, a queued popup, search settings or the registration form. The whole result
        // becomes null on any exception thrown in this method, such as a non-numeric refreshTime,
        // layout or icon size. Static fields such as AppCanvas.isReg and the ContentFetcher switch
        // keep whatever was written before the failure.
        PageResponse pageResponse = new PageResponse();
        // Numbers plain items from 1 in document order; link rows such as next and previous do not
        // take a number.
        int itemTally = 1;
        String sSect = "ad";
        // Holds the ad placed at position 2 until all children are read. A later position-2 ad
        // replaces an earlier one, so only the last is appended.
        ScreenElement adItem = null;
        // timestamp stored on every parsed item
        long currentTime = System.currentTimeMillis();

        try {
            // create parser backed by InputStream
            InputStream inputStream = new ByteArrayInputStream(data);
            // Passing pageResponse stores the header's status on it.
            XmlReader xmlReader = parseHeader(inputStream, pageResponse);

            // Root attributes of response (responseType, title, showAds, refreshTime etc.)
            int attrCount = xmlReader.attributeCount;
            for (int i = 0; i < attrCount; i++) {
                String name = xmlReader.attributeName(i);
                if (name.equals("responseType")) {
                    // responseType and listLayout both set kind, so when both are present, the one
                    // later in attribute order wins.
                    pageResponse.kind = PageResponse.parseCommand(xmlReader.attributeValue(i));
                } else if (name.equals("listLayout")) {
                    pageResponse.kind = PageResponse.parseCommand(xmlReader.attributeValue(i));
                } else if (name.equals("title")) {
                    String t = xmlReader.attributeValue(i);
                } else if (name.equals("showAds")) {
                    String v = xmlReader.attributeValue(i);
                } else if (name.equals("refreshTime")) {
                    // The root refreshTime is parsed and dropped, but a non-numeric value still
                    // throws and makes the whole response null.
                    int secs = Integer.parseInt(xmlReader.attributeValue(i));
                } else if (name.equals("enabled")) {
                    String value = xmlReader.attributeValue(i);
                    // Only the exact value 1 enables the ad engine; any other value of enabled
                    // disables it.
                    ContentFetcher.setActive(value.equals("1"));
                }
            }

            // iterate nodes of the response
            while (xmlReader.next() != XmlReader.END_TAG) {
                String tag = xmlReader.tagName;

                // kind is settled before this loop, because the item children below choose between
                // imgLink and pgImgLink by comparing it with 6.
                if (tag.equals("img")) {
                    xmlReader.skip();
                } else if (tag.equals("imgLink")) {
                    // A root-level imgLink sets the page image and is not subject to the kind 6
                    // switch used inside items.
                    pageResponse.imageUrl = xmlReader.readText();
                } else if (tag.equals("baseUrl")) {
                    String txt = xmlReader.readText();
                } else if (tag.equals("item") || tag.equals("next") || tag.equals("previous") || tag.equals("topsearch")) {
                    sSect = "dy";

                    HttpRequest2 item = new HttpRequest2();
                    // All items of one response share the same load time, taken once before
                    // parsing.
                    item.loadedAt = currentTime;

                    // parse attributes on item node
                    attrCount = xmlReader.attributeCount;
                    for (int j = 0; j < attrCount; j++) {
                        String attr = xmlReader.attributeName(j);
                        if (attr.equals("title")) {
                            item.title = xmlReader.attributeValue(j);
                        } else if (attr.equals("layout")) {
                            // Layout comes from the reply only when rich lists are on; otherwise
                            // it is forced to 1 and the attribute is not parsed.
                            if (PageCache.richLists) {
                                item.layout = Short.parseShort(xmlReader.attributeValue(j));
                            } else item.layout = 1;
                        } else if (attr.equals("uid")) {
                            item.uid = xmlReader.attributeValue(j);
                        } else if (attr.equals("action")) {
                            // action, showImage and pageLayout all write item.action, so the last
                            // of them in attribute order decides it.
                            item.action = PageResponse.parseCommand(xmlReader.attributeValue(j));
                        } else if (attr.equals("showImage")) {
                            item.action = PageResponse.parseCommand(xmlReader.attributeValue(j));
                        } else if (attr.equals("pageLayout")) {
                            item.action = PageResponse.parseCommand(xmlReader.attributeValue(j));
                        } else if (attr.equals("refreshTime")) {
                            int secs = Integer.parseInt(xmlReader.attributeValue(j));
                            // Seconds become milliseconds: 30 gives 30000.
                            item.refreshInterval = secs * 1000;
                        } else if (attr.equals("showAds")) {
                            item.showAds = xmlReader.attributeValue(j).equals("Y");
                        } else if (attr.equals("link")) {
                            item.link = xmlReader.attributeValue(j);
                        } else if (attr.equals("method")) {
                            item.method = xmlReader.attributeValue(j);
                        } else if (attr.equals("value")) {
                            item.value = xmlReader.attributeValue(j);
                        } else if (attr.equals("share")) {
                            // Any value other than exactly N makes the item shareable.
                            item.shareable = !xmlReader.attributeValue(j).equals("N");
                        } else if (attr.equals("isReg")) {
                            // isReg also changes the global registration state, and the item needs
                            // registration exactly when the reply says the user is not registered.
                            AppCanvas.isReg = xmlReader.attributeValue(j).equals("Y");
                            item.needsRegistration = AppCanvas.isReg == false;
                        }
                    }

                    // now iterate inner children of the item node until its end tag
                    while (xmlReader.next() != XmlReader.END_TAG) {
                        String childTag = xmlReader.tagName;

                        if (childTag.equals("img")) {
                            xmlReader.skip();
                        } else if (childTag.equals("imgLink") && pageResponse.kind != 6) {
                            item.imageUrl = xmlReader.readText();
                        } else if (childTag.equals("pgImgLink") && pageResponse.kind == 6) {
                            item.imageUrl = xmlReader.readText();
                        } else if (childTag.equals("icon")) {
                            xmlReader.skip();
                        } else if (childTag.equals("iconLink") && pageResponse.kind != 6) {
                            attrCount = xmlReader.attributeCount;
                            for (int k = 0; k < attrCount; k++) {
                                String a = xmlReader.attributeName(k);
                                if (a.equals("width")) {
                                    item.iconWidth = Integer.parseInt(xmlReader.attributeValue(k));
                                } else if (a.equals("height")) {
                                    item.iconHeight = Integer.parseInt(xmlReader.attributeValue(k));
                                }
                            }
                            item.iconUrl = xmlReader.readText();
                        } else if (childTag.equals("pgiconLink") && pageResponse.kind == 6) {
                            attrCount = xmlReader.attributeCount;
                            for (int k = 0; k < attrCount; k++) {
                                String a = xmlReader.attributeName(k);
                                if (a.equals("width")) {
                                    item.iconWidth = Integer.parseInt(xmlReader.attributeValue(k));
                                } else if (a.equals("height")) {
                                    item.iconHeight = Integer.parseInt(xmlReader.attributeValue(k));
                                }
                            }
                            item.iconUrl = xmlReader.readText();
                        } else if (childTag.equals("link")) {
                            // The text of a link child goes to linkText and is kept apart from the
                            // link attribute.
                            item.linkText = xmlReader.readText();
                        } else if (childTag.equals("data")) {
                            if (xmlReader.attributeCount > 0) {
                                // Only the first attribute of data is checked, whatever its name.
                                // Y there turns attachments on, and anything else leaves the flag
                                // unchanged.
                                String s = xmlReader.attributeValue(0);
                                if ("Y".equals(s)) {
                                    item.showAttachments = true;
                                }
                            }
                            // The body is stored as the UTF-8 bytes of the element text.
                            item.body = xmlReader.readText().getBytes("UTF-8");
                        } else if (childTag.equals("text")) {
                            String txt = xmlReader.readText();
                            // parts holds mixed types: text children are added as UTF-8 byte
                            // arrays and table children as Strings wrapped in table tags, so code
                            // reading parts must check each element's type.
                            item.parts.addElement(txt.getBytes("UTF-8"));
                        } else if (childTag.equals("table")) {
                            String tableText = xmlReader.readText();
                            item.parts.addElement("<table>" + tableText + "</table>");
                        } else if (childTag.equals("moreLink")) {
                            attrCount = xmlReader.attributeCount;
                            for (int k = 0; k < attrCount; k++) {
                                String a = xmlReader.attributeName(k);
                                if (a.equals("link")) {
                                    item.moreLink = xmlReader.attributeValue(k);
                                } else if (a.equals("isDummy")) {
                                    // isDummy is true only for Y.
                                    item.moreIsDummy = xmlReader.attributeValue(k).equals("Y");
                                } else if (a.equals("waitText")) {
                                    item.moreWaitText = xmlReader.attributeValue(k);
                                }
                            }
                            item.moreText = xmlReader.readText();

                        } else if (childTag.equals("search")) {
                            // Inside an item, search, advancedSearch and defaultList write to this
                            // item rather than to the page.
                            readSearchForm(xmlReader, item, null);

                        } else if (childTag.equals("advancedSearch")) {
                            readAdvancedSearch(xmlReader, item, null);

                        } else if (childTag.equals("defaultList")) {
                            readDefaultList(xmlReader, item, null);

                        } else if (childTag.equals("contact")) {
                            attrCount = xmlReader.attributeCount;
                            // A contact keeps only its text attribute as the label, plus any
                            // nested formPopup, which is marked as an icon list.
                            LabelEntry labelEntry = new LabelEntry();
                            for (int k = 0; k < attrCount; k++) {
                                String a = xmlReader.attributeName(k);
                                if (a.equals("text")) {
                                    labelEntry.label = xmlReader.attributeValue(k);
                                }
                            }
                            // nested formPopup
                            while (xmlReader.next() != XmlReader.END_TAG) {
                                String maybe = xmlReader.tagName;
                                if (maybe.equals("formPopup")) {
                                    labelEntry.form = readFormPopup(xmlReader);
                                    if (labelEntry.form != null) {
                                        labelEntry.form.iconList = true;
                                    }
                                }
                            }
                            // Contacts are appended whether or not a form was read.
                            item.contacts.addElement(labelEntry);

                        } else if (childTag.equals("formPopup")) {
                            item.form = readFormPopup(xmlReader);
                            if (item.form != null) {
                                // A form inside an item makes its fields required, and below it
                                // also turns the item into a link row.
                                item.form.fieldsRequired = true;
                            }
                        } else {
                            // unknown child -> skip subtree
                            xmlReader.skip();
                        }
                    } // end inner loop (children of item)

                    // Apply post-parsing defaults and store item
                    if (tag.equals("next") || tag.equals("previous") || tag.equals("topsearch") || item.form != null) {
                        // Link rows get the single-ad parameter unless rich lists are on: a link
                        // ending ?p=2 becomes ?p=2&numAds=1.
                        item.link = item.link + (PageCache.richLists ? "" : "&numAds=1");
                        item.linkRow = true;
                    } else {
                        // Numbers run 1, 2, 3 across plain items; a next element between them does
                        // not use one up.
                        item.number = itemTally++;
                    }

                    // add item to the item list
                    pageResponse.items.addElement(item);

                } // end item/next/previous/topsearch parse

                // --- other top-level nodes: ad slots, subscription, popups, search forms ---
                else if (tag.equals("ad")) {
                    // parseAdSlot catches its own errors and always returns an element, so
                    // position is always readable here.
                    ScreenElement element = parseAdSlot(xmlReader);
                    // place the ad according to its position
                    switch (element.position) {
                        case 0:
                            // top of the list
                            pageResponse.items.insertElementAt(element, 0);
                            break;
                        // Mid-list slot: with more than three entries, the ad goes at index 3 when
                        // the first entry is already an ad and at 2 otherwise; with three or
                        // fewer, it goes at half the size. Five plain items give 2, five entries
                        // led by an ad give 3, three items give 1, and an empty list gives 0,
                        // which fails the bound check below and appends instead.
                        case 1:
                            // insert mid-list
                            final int idx = (pageResponse.items.size() > 3) ? (pageResponse.items.elementAt(0) instanceof ScreenElement ? 3 : 2) : pageResponse.items.size() / 2;
                            if (idx >= 0 && idx < pageResponse.items.size()) {
                                pageResponse.items.insertElementAt(element, idx);
                            } else {
                                pageResponse.items.addElement(element);
                            }
                            break;
                        // Position-2 ads are held back and appended after the last child, so items
                        // read later still come before them.
                        case 2:
                            // appended after all items
                            adItem = element;
                            break;
                        // Any other position appends the ad after the entries read so far.
                        default:
                            pageResponse.items.addElement(element);
                            break;
                    }

                } else if (tag.equals("subscription")) {
                    // subscription handling (delegated)
                    ItemInfo info = parseSubscription(xmlReader);
                    // The page keeps only the id, while the full ItemInfo goes to the Registry
                    // under that id; a second subscription element replaces the page's id.
                    pageResponse.subscriptionId = info.id;
                    Registry.register(pageResponse.subscriptionId, info);
                } else if (tag.equals("formPopup")) {
                    MenuSettings shared = readFormPopup(xmlReader);
                    if (shared != null) {
                        // Root-level popups are queued rather than attached to the page; forms
                        // without items come back null and are not queued.
                        TaskQueue.add(shared);
                    }
                } else if (tag.equals("search")) {
                    // With a page and no item, the search settings go onto the page itself.
                    readSearchForm(xmlReader, null, pageResponse);
                } else if (tag.equals("advancedSearch")) {
                    readAdvancedSearch(xmlReader, null, pageResponse);
                } else if (tag.equals("defaultList")) {
                    readDefaultList(xmlReader, null, pageResponse);
                } else if (tag.equals("registration")) {
                    while (xmlReader.next() != XmlReader.END_TAG) {
                        String t = xmlReader.tagName;
                        if (t.equals("formPopup")) {
                            MenuSettings popup = readFormPopup(xmlReader);
                            if (popup != null) {
                                // A registration formPopup replaces the global registration form
                                // and is marked as a required registration form; a form without
                                // items leaves the previous global form in place.
                                AppCanvas.registrationForm = popup;
                                AppCanvas.registrationForm.fieldsRequired = true;
                                AppCanvas.registrationForm.registration = true;
                            }
                        }
                    }
                }
                // --- ignore unknown top-level nodes ---
                else {
                    // If unknown top-level tag, skip subtree
                    xmlReader.skip();
                }
            } // end while next() loop for root children

            // after finished reading root children, add adItem at end if present
            if (adItem != null) {
                // The held position-2 ad becomes the last entry of the list.
                pageResponse.items.addElement(adItem);
            }

        } catch (Exception e) {
            // Any uncaught error discards the page entirely, so callers must handle a null result.
            pageResponse = null;
        }

        return pageResponse;
    }

    // Convert <ad> node into ScreenElement (image bytes, action, imgLink)
    private static ScreenElement parseAdSlot(XmlReader xmlReader) {
        // Reads one ad element. Attributes give position, type, size and span; children give the
        // type again, content text or image, alt text, action labels and links, and beacon and
        // landing URLs. Errors are printed and the element read so far is returned, never null.
        ScreenElement element = new ScreenElement();
        // i and altIndex fill labels and alternates in step, from index 0, with one slot per a
        // element.
        int i = 0;
        int altIndex = 0;
        try {
            // read attributes on <ad>
            int attrCount = xmlReader.attributeCount;
            for (int idx = 0; idx < attrCount; idx++) {
                String name = xmlReader.attributeName(idx);
                if (name.equals("position")) {
                    // The position set here decides where parseHomeResponse places the ad.
                    element.position = ScreenElement.parsePosition(xmlReader.attributeValue(idx));
                } else if (name.equals("type")) {
                    element.elementType = ScreenElement.parseElementType(xmlReader.attributeValue(idx));
                } else if (name.equals("width")) {
                    // width, height and span must be integers; a bad value ends the reading, and
                    // the element is returned with what was set before.
                    element.width = Integer.parseInt(xmlReader.attributeValue(idx));
                } else if (name.equals("height")) {
                    element.height = Integer.parseInt(xmlReader.attributeValue(idx));
                } else if (name.equals("id")) {
                    // The id attribute is read but not kept.
                    xmlReader.attributeValue(idx);
                } else if (name.equals("span")) {
                    int span = Integer.parseInt(xmlReader.attributeValue(idx));
                    element.span = span;
                }
            }

            // iterate children of <ad>
            while (xmlReader.next() != XmlReader.END_TAG) {
                String tag = xmlReader.tagName;
                if (tag.equals("type")) {
                    // A type child is read after the attributes, so it overrides a type attribute.
                    element.elementType = ScreenElement.parseElementType(xmlReader.readText());
                } else if (tag.equals("content")) {
                    // inside content: text or imgLink / imgData
                    while (xmlReader.next() != XmlReader.END_TAG) {
                        String ct = xmlReader.tagName;
                        if (ct.equals("text")) {
                            element.text = xmlReader.readText();
                        } else if (ct.equals("imgLink")) {
                            element.imgLink = xmlReader.readText();
                            // fetch image bytes via RequestQueue
                            HttpRequest request = new HttpRequest(0, element.imgLink, "GET", null, 1, null, false);
                            // The image is requested through the shared RequestQueue while the
                            // reply is still being parsed, and the result of executing the request
                            // is stored as the image bytes.
                            element.imageBytes = RequestQueue.getInstance().execute(request);
                        } else if (ct.equals("imgData")) {
                            // Inline images arrive Base64 encoded. This branch and imgLink both
                            // write imageBytes, so the later one in the content wins.
                            element.imageBytes = Base64.decode(xmlReader.readText());
                        } else {
                            xmlReader.skip();
                        }
                    }
                } else if (tag.equals("altText")) {
                    element.altText = xmlReader.readText();
                } else if (tag.equals("action")) {
                    // inside action: <a> entries or formPopup
                    while (xmlReader.next() != XmlReader.END_TAG) {
                        String a = xmlReader.tagName;
                        if (a.equals("a")) {
                            // first attribute and text of <a>
                            element.labels[i++] = xmlReader.attributeValue(0);
                            element.alternates[altIndex++] = xmlReader.readText();
                        } else if (a.equals("formPopup")) {
                            // A formPopup here gives the ad a form, which is null when the form
                            // has no items.
                            element.formPopup = readFormPopup(xmlReader);
                        } else {
                            xmlReader.skip();
                        }
                    }
                } else if (tag.equals("beaconUrl")) {
                    element.beaconUrl = xmlReader.readText();
                } else if (tag.equals("landingUrl")) {
                    element.landingUrl = xmlReader.readText();
                } else {
                    xmlReader.skip();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return element;
    }

    // <search>: its attributes go to the item, or with no item to the page
    private static void readSearchForm(XmlReader xmlReader, HttpRequest2 item, PageResponse pageResponse) {
        // Copies search attributes onto the page when pageResponse is given, and otherwise onto
        // item; every caller here passes exactly one of them. In the item branch the link
        // attribute overwrites item.link and name is dropped, while the page branch keeps both.
        // Errors are swallowed, leaving any fields set before the failure.
        try {
            int attrCount = xmlReader.attributeCount;
            // iterate attributes they may be present on <search> node
            if (pageResponse != null) {
                for (int k = 0; k < attrCount; k++) {
                    String a = xmlReader.attributeName(k);
                    if (a.equals("exText")) {
                        pageResponse.searchExText = xmlReader.attributeValue(k);
                    } else if (a.equals("buttonText")) {
                        pageResponse.searchButtonText = xmlReader.attributeValue(k);
                    } else if (a.equals("name")) {
                        pageResponse.searchName = xmlReader.attributeValue(k);
                    } else if (a.equals("value")) {
                        pageResponse.searchValue = xmlReader.attributeValue(k);
                        pageResponse.searchValue = StringUtils.urlDecode(pageResponse.searchValue);
                    } else if (a.equals("link")) {
                        pageResponse.searchLink = xmlReader.attributeValue(k);
                    } else if (a.equals("method")) {
                        pageResponse.searchMethod = xmlReader.attributeValue(k);
                    } else if (a.equals("defaultval")) {
                        pageResponse.searchDefault = xmlReader.attributeValue(k);
                    } else if (a.equals("isUnicodeEditor")) {
                        String v = xmlReader.attributeValue(k);
                        // isUnicodeEditor is true only for Y, and any other value sets it false
                        // explicitly.
                        if (v.equals("Y")) {
                            pageResponse.searchUnicodeEditor = true;
                        } else pageResponse.searchUnicodeEditor = false;
                    } else if (a.equals("editType")) {
                        pageResponse.searchEditType = ItemSpec.parseEditType(xmlReader.attributeValue(k));
                    }
                }
            } else {
                for (int k = 0; k < attrCount; k++) {
                    String a = xmlReader.attributeName(k);
                    if (a.equals("exText")) {
                        item.searchExText = xmlReader.attributeValue(k);
                    } else if (a.equals("buttonText")) {
                        item.searchButtonText = xmlReader.attributeValue(k);
                    } else if (a.equals("name")) {
                        String v = xmlReader.attributeValue(k);
                    } else if (a.equals("value")) {
                        item.searchValue = xmlReader.attributeValue(k);
                        item.searchValue = StringUtils.urlDecode(item.searchValue);
                    } else if (a.equals("link")) {
                        // Here the search link replaces the item's own link read earlier from the
                        // item attributes.
                        item.link = xmlReader.attributeValue(k);
                    } else if (a.equals("method")) {
                        item.searchMethod = xmlReader.attributeValue(k);
                    } else if (a.equals("defaultval")) {
                        item.searchDefault = xmlReader.attributeValue(k);
                    } else if (a.equals("isUnicodeEditor")) {
                        String v = xmlReader.attributeValue(k);
                        if (v.equals("Y")) {
                            item.searchUnicodeEditor = true;
                        } else item.searchUnicodeEditor = false;
                    } else if (a.equals("editType")) {
                        item.searchEditType = ItemSpec.parseEditType(xmlReader.attributeValue(k));
                    }
                }
            }

            // read inner text (unused)
            String text = xmlReader.readText();
        } catch (Exception e) {
        }
    }

    // <advancedSearch>: its text and form go to the item, or with no item to the page
    private static void readAdvancedSearch(XmlReader xmlReader, HttpRequest2 item, PageResponse pageResponse) {
        // Sets the advanced-search text and form on the page when pageResponse is given, and
        // otherwise on item. autoPopup is stored only in the item branch. Only formPopup children
        // are read, and errors are swallowed.
        try {
            // attributes: text (moreText), autoPopup
            int attrCount = xmlReader.attributeCount;

            if (pageResponse != null) {
                for (int k = 0; k < attrCount; k++) {
                    String a = xmlReader.attributeName(k);
                    if (a.equals("text")) {
                        pageResponse.advancedSearchText = xmlReader.attributeValue(k);
                    } else if (a.equals("autoPopup")) {
                        boolean b = xmlReader.attributeValue(k).equals("Y");
                    }
                }
                // nested formPopup may be present
                while (xmlReader.next() != XmlReader.END_TAG) {
                    String tag = xmlReader.tagName;
                    if (tag.equals("formPopup")) {
                        // With several formPopup children, the last one read is kept, or null if
                        // it had no items.
                        pageResponse.advancedSearchForm = readFormPopup(xmlReader);
                    }
                }
            } else {
                for (int k = 0; k < attrCount; k++) {
                    String a = xmlReader.attributeName(k);
                    if (a.equals("text")) {
                        item.advancedSearchText = xmlReader.attributeValue(k);
                    } else if (a.equals("autoPopup")) {
                        boolean b = xmlReader.attributeValue(k).equals("Y");
                        item.advancedSearchAutoPopup = b;
                    }
                }
                // nested formPopup may be present
                while (xmlReader.next() != XmlReader.END_TAG) {
                    String tag = xmlReader.tagName;
                    if (tag.equals("formPopup")) {
                        item.advancedSearchForm = readFormPopup(xmlReader);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    // <defaultList>: its link and value go to the item, or with no item to the page
    // <defaultList title="" link="" method="" value="">text</defaultList>
    private static void readDefaultList(XmlReader xmlReader, HttpRequest2 item, PageResponse pageResponse) {
        // Only link and value are kept, on the page when pageResponse is given and otherwise on
        // item. title and method are read and dropped, and readText then consumes the element's
        // content. Errors are swallowed.
        try {
            int attrCount = xmlReader.attributeCount;

            if (pageResponse != null) {
                for (int k = 0; k < attrCount; k++) {
                    String a = xmlReader.attributeName(k);
                    if (a.equals("title")) {
                        String title = xmlReader.attributeValue(k);
                    } else if (a.equals("link")) {
                        pageResponse.defaultListLink = xmlReader.attributeValue(k);
                    } else if (a.equals("method")) {
                        String m = xmlReader.attributeValue(k);
                    } else if (a.equals("value")) {
                        pageResponse.defaultListValue = xmlReader.attributeValue(k);
                    }
                }

            } else {
                for (int k = 0; k < attrCount; k++) {
                    String a = xmlReader.attributeName(k);
                    if (a.equals("title")) {
                        String title = xmlReader.attributeValue(k);
                    } else if (a.equals("link")) {
                        item.defaultListLink = xmlReader.attributeValue(k);
                    } else if (a.equals("method")) {
                        String m = xmlReader.attributeValue(k);
                    } else if (a.equals("value")) {
                        item.defaultListValue = xmlReader.attributeValue(k);
                    }
                }
            }

            // read inner text (unused)
            String txt = xmlReader.readText();
        } catch (Exception e) {
        }
    }

    // <subscription>
    private static ItemInfo parseSubscription(XmlReader xmlReader) {
        // Builds an ItemInfo from a subscription element: the id, subStatus and option attributes,
        // then the details, defaultText and formPopup children. Errors are swallowed and the
        // partly filled info is returned, never null, which parseHomeResponse relies on when it
        // reads info.id.
        ItemInfo info = new ItemInfo();
        try {
            int attrCount = xmlReader.attributeCount;
            for (int k = 0; k < attrCount; k++) {
                String a = xmlReader.attributeName(k);

                if (a.equals("id")) {
                    info.id = xmlReader.attributeValue(k);
                } else if (a.equals("subStatus")) {
                    info.status = xmlReader.attributeValue(k);
                } else if (a.equals("option")) {
                    info.option = xmlReader.attributeValue(k);
                }
            }

            while (xmlReader.next() != XmlReader.END_TAG) {
                String tag = xmlReader.tagName;
                if (tag.equals("details")) {
                    attrCount = xmlReader.attributeCount;
                    for (int m = 0; m < attrCount; m++) {
                        String x = xmlReader.attributeName(m);
                        if (x.equals("amt")) {
                            xmlReader.attributeValue(m);
                        } else if (x.equals("valPeriod")) {
                            xmlReader.attributeValue(m);
                        } else if (x.equals("action")) {
                            // Of the details attributes, only action is kept; the others are read
                            // and dropped.
                            info.action = xmlReader.attributeValue(m);
                        } else if (x.equals("expDate")) {
                            xmlReader.attributeValue(m);
                        } else if (x.equals("trialperiod")) {
                            xmlReader.attributeValue(m);
                        }
                    }
                    // The details text is read after its attributes, which consumes the element.
                    info.details = xmlReader.readText();
                } else if (tag.equals("defaultText")) {
                    info.defaultText = xmlReader.readText();
                } else if (tag.equals("formPopup")) {
                    info.form = readFormPopup(xmlReader);
                } else {
                    xmlReader.skip();
                }
            }
        } catch (Exception e) {
        }
        return info;
    }

    // <formPopup>: a form with its items and commands
    private static MenuSettings readFormPopup(XmlReader xmlReader) {
        // Builds a MenuSettings from a formPopup element: delimiters from its attributes, then
        // title, description, handler, form items and commands from its children. It returns null
        // when no item survives, even if commands were read, so every caller must test for null.
        // Errors are swallowed, and the items read so far decide the result.
        MenuSettings menu = new MenuSettings();

        try {
            // root attributes: scope / delimitItem / delimitOption
            int attrCount = xmlReader.attributeCount;
            for (int i = 0; i < attrCount; i++) {
                String name = xmlReader.attributeName(i);
                if (name.equals("scope")) {
                    String scope = xmlReader.attributeValue(i);
                } else if (name.equals("delimitItem")) {
                    menu.itemDelimiter = xmlReader.attributeValue(i); // item delimiter
                } else if (name.equals("delimitOption")) {
                    menu.optionDelimiter = xmlReader.attributeValue(i);  // option delimiter
                }
            }

            // iterate children
            while (xmlReader.next() != XmlReader.END_TAG) {
                String tag = xmlReader.tagName;

                if (tag.equals("title")) {
                    menu.title = xmlReader.readText();
                } else if (tag.equals("desc")) {
                    menu.description = xmlReader.readText();
                } else if (tag.equals("handler")) {
                    String handler = xmlReader.readText();
                    // Only the exact text custom sets customHandler; any other handler text leaves
                    // it as a new MenuSettings has it.
                    if (handler.equals("custom")) {
                        menu.customHandler = true;
                    }
                } else if (tag.equals("formItem")) {
                    // parse one formItem into ItemSpec
                    attrCount = xmlReader.attributeCount;
                    // Each formItem becomes one ItemSpec. width and height must be integers even
                    // though their values are discarded, since a bad value throws and ends the
                    // form early.
                    ItemSpec it = new ItemSpec();

                    for (int i = 0; i < attrCount; i++) {
                        String a = xmlReader.attributeName(i);
                        if (a.equals("type")) {
                            // kind drives later choices: 7 sends desc to imageUrl, and 6 requires
                            // at least one option.
                            it.kind = ItemSpec.parseKind(xmlReader.attributeValue(i));
                        } else if (a.equals("width")) {
                            // parsed but unused
                            int w = Integer.parseInt(xmlReader.attributeValue(i));
                        } else if (a.equals("height")) {
                            int h = Integer.parseInt(xmlReader.attributeValue(i));
                        } else if (a.equals("isDropDown")) {
                            String d = xmlReader.attributeValue(i);
                            if (d.equals("Y")) {
                                it.dropDown = true;
                            } else {
                                it.dropDown = false;
                            }
                        } else if (a.equals("isUnicodeEditor")) {
                            String v = xmlReader.attributeValue(i);
                            if (v.equals("Y")) {
                                it.unicodeEditor = true;
                            } else {
                                it.unicodeEditor = false;
                            }
                        } else if (a.equals("editType")) {
                            it.editType = ItemSpec.parseEditType(xmlReader.attributeValue(i));
                        } else if (a.equals("value")) {
                            it.value = xmlReader.attributeValue(i);
                        }
                    }

                    // read children of formItem
                    while (xmlReader.next() != XmlReader.END_TAG) {
                        String ct = xmlReader.tagName;
                        if (ct.equals("title")) {
                            String t = xmlReader.readText();
                        } else if (ct.equals("desc")) {
                            String desc = xmlReader.readText();
                            // For kind 7 the desc text is an image URL; for every other kind it is
                            // the item's label.
                            if (it.kind == 7) {
                                it.imageUrl = desc;
                            } else {
                                it.label = desc;
                            }
                        } else if (ct.equals("option")) {
                            // For choice fields: read option attributes: name, isSelected, action
                            MenuEntry me = new MenuEntry();

                            int k = 0;
                            attrCount = xmlReader.attributeCount;
                            while (k < attrCount) {
                                String aname = xmlReader.attributeName(k);
                                if (aname.equals("name")) {
                                    me.name = xmlReader.attributeValue(k);
                                } else if (aname.equals("isSelected")) {
                                    String s = xmlReader.attributeValue(k);
                                    // Unlike the Y flags elsewhere, an option is selected only for
                                    // the exact text true.
                                    if (s.equals("true")) {
                                        me.selected = true;
                                    } else me.selected = false;
                                } else if (aname.equals("action")) {
                                    me.action = xmlReader.attributeValue(k);
                                }
                                k++;
                            }
                            // read option text
                            me.text = xmlReader.readText();

                            // An option with an action is kept only when ShareScreen.shareTypes
                            // contains that action, while options without an action are always
                            // kept; the two conditions exclude each other, so no option is added
                            // twice.
                            if ((me.action != null) && (ShareScreen.shareTypes.contains(me.action))) {
                                it.options.addElement(me);
                            }
                            if (me.action == null) {
                                it.options.addElement(me);
                            }

                        } else if (ct.equals("submit")) {
                            int z = 0;
                            attrCount = xmlReader.attributeCount;

                            while (z < attrCount) {
                                String x = xmlReader.attributeName(z);
                                if (x.equals("replaceText")) {
                                    it.replaceText = xmlReader.attributeValue(z);
                                }
                                z++;
                            }
                            // The submit text becomes the item's template, and replaceText comes
                            // from the attribute.
                            it.template = xmlReader.readText();
                        } else if (ct.equals("button")) {
                            // button attributes, then its waitText / confText children
                            int a = 0;
                            attrCount = xmlReader.attributeCount;
                            FormButton button = new FormButton();

                            while (a < attrCount) {
                                String e = xmlReader.attributeName(a);
                                if (e.equals("name")) {
                                    button.name = xmlReader.attributeValue(a);
                                } else if (e.equals("action")) {
                                    button.action = xmlReader.attributeValue(a);
                                } else if (e.equals("dest")) {
                                    button.dest = xmlReader.attributeValue(a);
                                } else if (e.equals("replaceText")) {
                                    button.replaceText = xmlReader.attributeValue(a);
                                } else if (e.equals("responseText")) {
                                    button.responseText = xmlReader.attributeValue(a);
                                }
                                a++;
                            }

                            // read waitText / confText children
                            while (xmlReader.next() != XmlReader.END_TAG) {
                                String btag = xmlReader.tagName;
                                if (btag.equals("waitText")) {
                                    // A button's waitText and confText are read only to consume
                                    // them; the button keeps only its attributes.
                                    String wait = xmlReader.readText();
                                } else if (btag.equals("confText")) {
                                    String conf = xmlReader.readText();
                                } else {
                                    xmlReader.skip();
                                }
                            }
                            // A later button in the same item replaces an earlier one.
                            it.button = button;
                        } else {
                            // unknown child inside formItem: skip subtree
                            xmlReader.skip();
                        }
                    } // end formItem children

                    // type 6 items without options are dropped
                    if ((it.kind == 6) && (it.options.size() <= 0)) {
                        // continue drops the item without upsetting the loop, because its element
                        // has already been consumed; a type 6 choice whose options were all
                        // filtered out thus disappears from the form.
                        continue;
                    }
                    menu.items.addElement(it);
                } // end formItem

                else if (tag.equals("command")) {
                    // parse command node which contains formSubmit etc.
                    FormCommand command = new FormCommand();
                    // Command attributes give type, name, action and method, and a formSubmit
                    // child adds dest, replaceText and the submit text.
                    attrCount = xmlReader.attributeCount;
                    for (int i = 0; i < attrCount; i++) {
                        String a = xmlReader.attributeName(i);
                        if (a.equals("type")) {
                            command.type = xmlReader.attributeValue(i);
                        } else if (a.equals("name")) {
                            command.name = xmlReader.attributeValue(i);
                        } else if (a.equals("action")) {
                            command.action = xmlReader.attributeValue(i);
                        } else if (a.equals("method")) {
                            command.method = xmlReader.attributeValue(i);
                        }
                    }

                    // read children (formSubmit, waitText, confText)
                    while (xmlReader.next() != XmlReader.END_TAG) {
                        String c = xmlReader.tagName;
                        if (c.equals("formSubmit")) {
                            // attributes dest & replaceText then text
                            int z = 0;
                            attrCount = xmlReader.attributeCount;
                            while (z < attrCount) {
                                String x = xmlReader.attributeName(z);
                                if (x.equals("dest")) {
                                    command.dest = xmlReader.attributeValue(z);
                                } else if (x.equals("replaceText")) {
                                    command.replaceText = xmlReader.attributeValue(z);
                                }
                                z++;
                            }
                            command.submitText = xmlReader.readText();
                        } else if (c.equals("waitText")) {
                            command.waitText = xmlReader.readText();
                        } else if (c.equals("confText")) {
                            command.confText = xmlReader.readText();
                        } else {
                            xmlReader.skip();
                        }
                    }

                    // attach command to menu
                    menu.commands.addElement(command);
                } else {
                    // unknown node at formPopup level, skip whole subtree
                    xmlReader.skip();
                }
            } // end formPopup children

        } catch (Exception e) {
        }

        // only forms with items are returned
        if (menu.items.size() > 0) return menu;
        return null;
    }
}
