/*
 * Stand-in for the NewsHunt server's content (families, newspapers, categories, stories, forms),
 * which cannot be had. A small invented data set that stubs.NewsServer builds every reply from.
 */
package stubs;

final class NewsData {
    private NewsData() {
    }

    /** Families (country editions): key, nameEng, country code, in-family papers, papers offered by npList. */
    static final String[][] FAMILIES = {
        {"IN", "India", "91", "DN DB TS MV GJ PB BN OD TE MR", "KN DH MP CC"},
        {"AE", "UAE", "971", "DH MV", "DN"},
        {"SG", "Singapore", "65", "DN TS", "DH"},
    };

    /**
     * Papers: key, nameEng, nameUni, language, isPhoneFont, ads (Y: the ad engine serves ads, N: enabled="0"),
     * categories sent inside the family reply (N: the app asks for them with upgradeCheck&npKey=).
     */
    static final String[][] PAPERS = {
        {"DN", "Daily News", "Daily News", "English", "Y", "Y", "Y"},
        {"DB", "Dainik Bharat", "दैनिक भारत", "Hindi", "N", "N", "Y"},
        {"TS", "Tamil Seithi", "தமிழ் செய்தி", "Tamil", "N", "N", "N"},
        {"MV", "Malayala Vartha", "മലയാള വാർത്ത", "Malayalam", "N", "N", "N"},
        {"KN", "Kannada Patrike", "ಕನ್ನಡ ಪತ್ರಿಕೆ", "Kannada", "N", "N", "Y"},
        {"GJ", "Gujarati Patrika", "ગુજરાતી પત્રિકા", "Gujarati", "N", "N", "Y"},
        {"PB", "Punjabi Akhbar", "ਪੰਜਾਬੀ ਅਖ਼ਬਾਰ", "Punjabi", "N", "N", "Y"},
        {"BN", "Bangla Sangbad", "বাংলা সংবাদ", "Bengali", "N", "N", "Y"},
        {"OD", "Odia Samachar", "ଓଡ଼ିଆ ସମାଚାର", "Oriya", "N", "N", "Y"},
        {"TE", "Telugu Varthalu", "తెలుగు వార్తలు", "Telugu", "N", "N", "Y"},
        {"MR", "Marathi Batmya", "मराठी बातम्या", "Marathi", "N", "N", "Y"},
        {"DH", "Desert Herald", "Desert Herald", "English", "Y", "Y", "Y"},
        {"MP", "Morning Post", "Morning Post", "English", "Y", "N", "Y"},
        {"CC", "City Chronicle", "City Chronicle", "English", "Y", "N", "Y"},
    };

    /** Categories: paper, key, nameEng, nameUni, responseType, shown in the chooser (N: hidden, reached by a sub-list item). */
    static final String[][] CATEGORIES = {
        {"DN", "top", "Top Stories", "Top Stories", "list", "Y"},
        {"DN", "sports", "Sports", "Sports", "list", "Y"},
        {"DN", "business", "Business", "Business", "list", "Y"},
        {"DN", "photos", "Photos", "Photos", "photos", "Y"},
        {"DN", "states", "States", "States", "list", "N"},
        {"DB", "top", "Top News", "मुख्य समाचार", "list", "Y"},
        {"DB", "sports", "Sports", "खेल", "list", "Y"},
        {"TS", "top", "Top News", "முக்கிய செய்திகள்", "list", "Y"},
        {"TS", "sports", "Sports", "விளையாட்டு", "list", "Y"},
        {"MV", "top", "Top News", "പ്രധാന വാർത്തകൾ", "list", "Y"},
        {"MV", "sports", "Sports", "കായികം", "list", "Y"},
        {"KN", "top", "Top News", "ಮುಖ್ಯ ಸುದ್ದಿ", "list", "Y"},
        {"GJ", "top", "Top News", "મુખ્ય સમાચાર", "list", "Y"},
        {"PB", "top", "Top News", "ਮੁੱਖ ਖ਼ਬਰਾਂ", "list", "Y"},
        {"BN", "top", "Top News", "প্রধান খবর", "list", "Y"},
        {"OD", "top", "Top News", "ମୁଖ୍ୟ ଖବର", "list", "Y"},
        {"TE", "top", "Top News", "ముఖ్య వార్తలు", "list", "Y"},
        {"MR", "top", "Top News", "मुख्य बातम्या", "list", "Y"},
        {"DH", "top", "Top Stories", "Top Stories", "list", "Y"},
        {"MP", "top", "Top Stories", "Top Stories", "list", "Y"},
        {"CC", "top", "Top Stories", "Top Stories", "list", "Y"},
    };

    /** Stories: paper, category, uid, title, text parts separated by '|' (part 1 comes with the item, the rest by "read more"). */
    static final String[][] STORIES = {
        {"DN", "top", "dn1", "Monsoon reaches Kerala two days early",
            "The south-west monsoon set in over Kerala on Thursday, two days ahead of its normal date, the weather office said."
            + "|Heavy rain is expected along the coast over the next five days. Fishermen have been told not to go out to sea."
            + "|The monsoon should cover Karnataka and Goa by the end of next week and reach Mumbai around June 10."},
        {"DN", "top", "dn2", "Metro line to the airport opens",
            "The new metro line to the airport opened to passengers this morning, cutting the trip from the city centre to 25 minutes."
            + "|About twenty thousand people used the line on its first day. Trains will run every eight minutes."},
        {"DN", "top", "dn3", "City schools to reopen on Monday",
            "Schools closed for the summer will reopen on Monday, the education department said."
            + "|New textbooks will be handed out in the first week."},
        {"DN", "top", "dn4", "New library opens in the old town hall",
            "The restored town hall now houses a public library with fifty thousand books and a reading room for children."},
        {"DN", "top", "dn5", "Power cuts to end by July, says minister",
            "Two new power lines will end the evening power cuts by July, the energy minister told the assembly."
            + "|The lines bring power from the new solar park in the north of the state."},
        {"DN", "sports", "dn6", "India win the series 2-1",
            "India won the third and final match by seven wickets to take the series 2-1."
            + "|The captain thanked the bowlers, who took all ten wickets for 180 runs."},
        {"DN", "business", "dn8", "Rupee steadies against the dollar",
            "The rupee closed unchanged at 83.2 to the dollar as oil prices eased."},
        {"DN", "business", "dn9", "Tea exports rise for the third year",
            "Tea exports rose eight per cent last year, led by orthodox teas from Assam and the Nilgiris."
            + "|Growers expect a good crop this year after early rain."},
        {"DN", "photos", "dn10", "Festival lights", "Lamps on the river ghats on the first night of the festival."},
        {"DN", "photos", "dn11", "Harvest season", "Farmers bring in the paddy harvest near Thanjavur."},
        {"DN", "states", "dn12", "Assam: flood waters recede", "The Brahmaputra fell below the danger mark at all stations on Friday."},
        {"DN", "states", "dn13", "Punjab: record wheat harvest", "Punjab bought a record 13 million tonnes of wheat this season."},
        {"DB", "top", "db1", "मानसून समय से पहले केरल पहुँचा",
            "दक्षिण-पश्चिम मानसून गुरुवार को सामान्य तिथि से दो दिन पहले केरल पहुँच गया।"
            + "|मौसम विभाग ने अगले पाँच दिनों तक तटीय इलाकों में भारी बारिश की चेतावनी दी है।"},
        {"DB", "top", "db2", "हवाई अड्डे तक नई मेट्रो लाइन शुरू",
            "हवाई अड्डे तक जाने वाली नई मेट्रो लाइन आज से यात्रियों के लिए खोल दी गई।"
            + "|पहले दिन लगभग बीस हज़ार लोगों ने इस लाइन पर यात्रा की।"},
        {"DB", "sports", "db3", "भारत ने श्रृंखला 2-1 से जीती",
            "अंतिम मैच में भारत ने सात विकेट से जीत दर्ज की।|कप्तान ने जीत का श्रेय गेंदबाज़ों को दिया।"},
        {"TS", "top", "ts1", "பருவமழை கேரளத்தை அடைந்தது",
            "தென்மேற்கு பருவமழை வழக்கத்தை விட இரண்டு நாட்கள் முன்னதாக கேரளத்தை அடைந்தது."
            + "|அடுத்த ஐந்து நாட்களுக்கு கடலோரப் பகுதிகளில் கனமழை பெய்யும் என வானிலை மையம் தெரிவித்தது."},
        {"TS", "top", "ts2", "சென்னையில் புதிய நூலகம் திறப்பு",
            "சென்னையில் புதிய பொது நூலகம் இன்று திறக்கப்பட்டது.|இந்த நூலகத்தில் ஐம்பதாயிரம் புத்தகங்கள் உள்ளன."},
        {"TS", "sports", "ts3", "இந்திய அணி தொடரை வென்றது",
            "கடைசி போட்டியில் இந்தியா ஏழு விக்கெட் வித்தியாசத்தில் வென்றது.|பந்துவீச்சாளர்களுக்கு கேப்டன் நன்றி தெரிவித்தார்."},
        {"MV", "top", "mv1", "കാലവർഷം കേരളത്തിലെത്തി",
            "തെക്കുപടിഞ്ഞാറൻ കാലവർഷം പതിവിലും രണ്ടു ദിവസം മുമ്പേ കേരളത്തിലെത്തി."
            + "|അടുത്ത അഞ്ചു ദിവസം തീരപ്രദേശങ്ങളിൽ കനത്ത മഴയ്ക്ക് സാധ്യതയുണ്ട്."},
        {"MV", "top", "mv2", "കൊച്ചി മെട്രോ വിമാനത്താവളത്തിലേക്ക്",
            "കൊച്ചി മെട്രോയുടെ പുതിയ പാത ഇന്നു മുതൽ യാത്രക്കാർക്കായി തുറന്നു.|ആദ്യ ദിവസം ഇരുപതിനായിരം പേർ യാത്ര ചെയ്തു."},
        {"MV", "sports", "mv3", "ഇന്ത്യക്ക് പരമ്പര", "അവസാന മത്സരത്തിൽ ഇന്ത്യ ഏഴു വിക്കറ്റിന് ജയിച്ചു."},
        {"KN", "top", "kn1", "ಮುಂಗಾರು ಕೇರಳ ಪ್ರವೇಶ",
            "ನೈಋತ್ಯ ಮುಂಗಾರು ಎರಡು ದಿನ ಮುಂಚಿತವಾಗಿ ಕೇರಳ ಪ್ರವೇಶಿಸಿದೆ.|ಮುಂದಿನ ವಾರ ಕರ್ನಾಟಕ ಕರಾವಳಿಗೆ ಮಳೆ ತಲುಪಲಿದೆ."},
        {"KN", "top", "kn2", "ಬೆಂಗಳೂರಿನಲ್ಲಿ ಹೊಸ ಗ್ರಂಥಾಲಯ", "ನಗರದಲ್ಲಿ ಹೊಸ ಸಾರ್ವಜನಿಕ ಗ್ರಂಥಾಲಯ ಇಂದು ಉದ್ಘಾಟನೆಗೊಂಡಿತು."},
        {"GJ", "top", "gj1", "અમદાવાદમાં નવી મેટ્રો લાઇન શરૂ",
            "અમદાવાદમાં આજથી નવી મેટ્રો લાઇન મુસાફરો માટે ખુલ્લી મુકાઈ. પહેલા દિવસે હજારો લોકોએ તેમાં મુસાફરી કરી."},
        {"PB", "top", "pb1", "ਪੰਜਾਬ ਵਿੱਚ ਕਣਕ ਦੀ ਰਿਕਾਰਡ ਖਰੀਦ",
            "ਪੰਜਾਬ ਵਿੱਚ ਇਸ ਸਾਲ ਕਣਕ ਦੀ ਰਿਕਾਰਡ ਖਰੀਦ ਹੋਈ ਹੈ। ਕਿਸਾਨਾਂ ਨੂੰ ਸਮੇਂ ਸਿਰ ਅਦਾਇਗੀ ਕੀਤੀ ਗਈ।"},
        {"BN", "top", "bn1", "কলকাতায় নতুন গ্রন্থাগার খুলল",
            "পুরনো টাউন হলে নতুন সরকারি গ্রন্থাগারটি আজ খুলল। সেখানে পঞ্চাশ হাজার বই রাখা হয়েছে।"},
        {"OD", "top", "od1", "ଭୁବନେଶ୍ୱରରେ ନୂଆ ପାଠାଗାର",
            "ଭୁବନେଶ୍ୱରରେ ଆଜି ଏକ ନୂଆ ସାଧାରଣ ପାଠାଗାର ଖୋଲିଲା। ଏଥିରେ ପଚାଶ ହଜାର ବହି ଅଛି।"},
        {"TE", "top", "te1", "హైదరాబాద్‌లో కొత్త గ్రంథాలయం",
            "హైదరాబాద్‌లో ఈ రోజు కొత్త ప్రజా గ్రంథాలయం ప్రారంభమైంది. ఇందులో యాభై వేల పుస్తకాలు ఉన్నాయి."},
        {"MR", "top", "mr1", "मुंबईत नवीन ग्रंथालय सुरू",
            "मुंबईत आज एक नवीन सार्वजनिक ग्रंथालय सुरू झाले. तेथे पन्नास हजार पुस्तके आहेत."},
        {"DH", "top", "dh1", "Dubai opens a new desalination plant",
            "A new plant on the coast will supply drinking water to half a million homes.|It runs on solar power during the day."},
        {"DH", "top", "dh2", "Summer working hours begin", "Outdoor work will stop between 12.30 and 3 pm until September."},
        {"MP", "top", "mp1", "Ferry service to the islands resumes", "Ferries to the islands run again from Monday after the monsoon break."},
        {"CC", "top", "cc1", "Old market gets a new roof", "Work on the new roof of the old market will be finished by December."},
    };

    /** A results table sent with a story (uid, rows of cells separated by ';' and rows by '|'). */
    static final String[][] TABLES = {
        {"dn6", "Match;India;Opponent|First;241;245/6|Second;288/4;284|Third;181/3;180"},
    };

    /** Forms: key, title, description, then fields "kind;key;label;required(Y/N);options(name=text,...)". */
    static final String[][] FORMS = {
        {"survey", "Reader survey", "Tell us what you like to read.",
            "text;;Your answers help us choose stories.;N;",
            "edit;name;Name;Y;",
            "unicode;city;Your city (in your language);N;",
            "single;section;Favourite section;N;top=Top stories,sports=Sports,business=Business",
            "multi;langs;Languages you read;N;en=English,hi=Hindi,ta=Tamil,ml=Malayalam",
            "capture;photo;Your photo;N;",
            "image;;;N;"},
        {"reg", "Register", "Register to get news alerts.",
            "edit;name;Name;Y;",
            "edit;mobile;Mobile number;Y;"},
    };

    /** The number a form's "Send by SMS" command sends to. */
    static final String FORM_SMS_NUMBER = "56767";

    static String[] find(String[][] table, int column, String value) {
        for (int i = 0; i < table.length; i++) {
            if (table[i][column].equals(value)) {
                return table[i];
            }
        }
        return null;
    }
}
