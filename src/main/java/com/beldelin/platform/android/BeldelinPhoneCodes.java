/*
 * Maps a platform identifier string to an array of dial-code labels, each a flag emoji followed by
 * a plus sign and a country calling code, for use as a selectable list. getInstance lazily creates
 * the single object, and its constructor allocates the static list that each region helper clears,
 * refills and copies into a fresh array through toArray. getPhonecodes picks one helper by exact,
 * case-sensitive string match and falls back to the single +86 list from getCnCodes for any
 * unmatched or null value. getInstance must run before any helper, because the list is null until
 * the constructor assigns it.
 */
package com.beldelin.platform.android;

import java.util.ArrayList;
import java.util.List;

public class BeldelinPhoneCodes {
    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static BeldelinPhoneCodes instance;

    /**
     * Scratch buffer shared by every helper. Each lookup empties and refills it, so it only ever
     * holds the most recent lookup; callers rely on the returned array instead.
     */
    private static List<String> codes;

    /**
     * The static list is assigned here, so the static helpers below only work once an instance has
     * been built.
     */
    private BeldelinPhoneCodes() {
        codes = new ArrayList<String>();
    }

    /**
     * Builds the object only when none exists yet, so the shared list is allocated once and never
     * replaced.
     */
    public static BeldelinPhoneCodes getInstance() {

        if (instance == null) {
            instance = new BeldelinPhoneCodes();
        }
        return instance;
    }

    /**
     * Compares by calling equals on each literal, so a null platform matches nothing and reaches
     * the final else. Several identifiers share a region list: "th", "my", "id" and the "vn"
     * variants all return the eleven-entry list from getApCodes, and "test" maps to the same +86
     * list as "cn". Each result is a new copy, so a later call does not change an array already
     * handed out.
     */
    public String[] getPhonecodes(String platform){
        String[] phoneCodes;
        if ("th".equals(platform)) {
            phoneCodes = getApCodes();

        } else if ("test-en".equals(platform)) {
            phoneCodes = getApCodes();

        } else if ("test".equals(platform)) {
            phoneCodes = getCnCodes();

        } else if ("test-sgp".equals(platform)) {
            phoneCodes = getSouthAsiaCodes();

        } else if ("tw".equals(platform)) {
            phoneCodes = getTwCodes();

        } else if ("my".equals(platform)) {
            phoneCodes = getApCodes();

        } else if ("my_en".equals(platform) || "my-en".equals(platform)) {
            phoneCodes = getApCodes();

        } else if ("jp".equals(platform) || "jp2".equals(platform)) {
            phoneCodes = getJpCodes();

        } else if ("cn".equals(platform) || "cn-supercell".equals(platform)) {
            phoneCodes = getCnCodes();
        } else if ("th2".equals(platform) || "th-en".equals(platform)) {
            phoneCodes = getApCodes();

        } else if ("id".equals(platform)) {
            phoneCodes = getApCodes();

        } else if ("id-en".equals(platform)) {
            phoneCodes = getApCodes();

        } else if ("vn".equals(platform) || "vn-mplay8".equals(platform)) {
            phoneCodes = getApCodes();

        } else if ("vn2".equals(platform) || "vn-monghiepkhach".equals(platform)) {
            phoneCodes = getApCodes();

        } else if ("vn3".equals(platform) || "vn-mobilegame".equals(platform)) {
            phoneCodes = getApCodes();

        } else if ("kr".equals(platform)) {
            phoneCodes = getKrCodes();

        } else if ("ru".equals(platform)) {
            phoneCodes = getRuCodes();

        } else if ("eu".equals(platform) || "eu-en".equals(platform)) {
            phoneCodes = getEuCodes();

        } else if ("de".equals(platform) || "eu-de".equals(platform)) {
            phoneCodes = getEuCodes();

        } else if ("fr".equals(platform) || "eu-fr".equals(platform)) {
            phoneCodes = getEuCodes();

        } else if ("it".equals(platform) || "eu-it".equals(platform)) {
            phoneCodes = getEuCodes();

        } else if ("tr".equals(platform) || "eu-tr".equals(platform)) {
            phoneCodes = getEuCodes();

        } else if ("pt".equals(platform) || "eu-pt".equals(platform)) {
            phoneCodes = getEuCodes();

        } else if ("pl".equals(platform)) {
            phoneCodes = getEuCodes();

        } else if ("es".equals(platform)) {
            phoneCodes = getEuCodes();

        } else if ("br".equals(platform)) {
            phoneCodes = getLatamCodes();

        } else if ("world-tw".equals(platform)) {
            phoneCodes = getTwCodes();

        } else if ("world-kr".equals(platform)) {
            phoneCodes = getKrCodes();

        } else if ("world-jp".equals(platform)) {
            phoneCodes = getJpCodes();

        } else if ("world-ru".equals(platform)) {
            phoneCodes = getRuCodes();

        } else if ("world-eu".equals(platform)) {
            phoneCodes = getEuCodes();

        } else if ("world-sgp".equals(platform)) {
            phoneCodes = getSouthAsiaCodes();

        } else if ("world-br".equals(platform)) {
            phoneCodes = getLatamCodes();

        } else if ("world-us".equals(platform)) {
            // "world-us" has no helper. Its two entries are built inline on the same shared list
            // and copied out the same way, and both carry +1.
            codes.clear();
            codes.add("🇺🇸+1");
            codes.add("🇨🇦+1");
            phoneCodes = toArray();

        } else {
            // Any identifier not matched above, including null or a different letter case such as
            // "TH", ends here.
            phoneCodes = getCnCodes();
        }
        return phoneCodes;
    }

    /**
     * Each helper follows the same clear, add, copy sequence. Without the clear, entries would be
     * appended to whatever the previous lookup left in the list.
     */
    private static String[] getCnCodes(){
        codes.clear();
        codes.add("🇨🇳+86");
        return toArray();
    }

    private static String[] getApCodes(){
        codes.clear();
        codes.add("🇲🇾+60");
        codes.add("🇦🇺+61");
        codes.add("🇮🇩+62");
        codes.add("🇵🇭+63");
        codes.add("🇳🇿+64");
        codes.add("🇸🇬+65");
        codes.add("🇹🇭+66");
        codes.add("🇻🇳+84");
        codes.add("🇲🇲+95");
        codes.add("🇰🇭+855");
        codes.add("🇧🇳+673");
        return toArray();
    }

    /**
     * Forty-seven entries, kept in the order listed rather than sorted by code. The caller
     * receives them in this order.
     */
    private static String[] getEuCodes(){
        codes.clear();
        codes.add("🇱🇺+352");
        codes.add("🇨🇭+41");
        codes.add("🇳🇴+47");
        codes.add("🇮🇪+353");
        codes.add("🇮🇸+354");
        codes.add("🇩🇰+45");
        codes.add("🇸🇪+46");
        codes.add("🇳🇱+31");
        codes.add("🇦🇹+43");
        codes.add("🇫🇮+358");
        codes.add("🇩🇪+49");
        codes.add("🇧🇪+32");
        codes.add("🇫🇷+33");
        codes.add("🇮🇹+39");
        codes.add("🇪🇸+34");
        codes.add("🇬🇷+30");
        codes.add("🇵🇹+351");
        codes.add("🇱🇮+423");
        codes.add("🇧🇼+267");
        codes.add("🇿🇦+27");
        codes.add("🇦🇴+244");
        codes.add("🇸🇿+268");
        codes.add("🇳🇬+234");
        codes.add("🇨🇬+242");
        codes.add("🇬🇭+233");
        codes.add("🇸🇳+221");
        codes.add("🇲🇱+223");
        codes.add("🇧🇯+229");
        codes.add("🇬🇼+245");
        codes.add("🇧🇫+226");
        codes.add("🇸🇱+232");
        codes.add("🇱🇷+231");
        codes.add("🇳🇪+227");
        codes.add("🇲🇿+258");
        codes.add("🇲🇬+261");
        codes.add("🇹🇬+228");
        codes.add("🇬🇦+241");
        codes.add("🇨🇲+237");
        codes.add("🇷🇼+250");
        codes.add("🇿🇲+260");
        codes.add("🇿🇼+263");
        codes.add("🇲🇼+265");
        codes.add("🇲🇺+230");
        codes.add("🇸🇨+248");
        codes.add("🇹🇿+255");
        codes.add("🇰🇪+254");
        codes.add("🇺🇬+256");
        return toArray();
    }

    /**
     * Thirty-four entries. Some values, such as +1876, have four digits after the plus sign, so
     * consumers should not assume a fixed code length.
     */
    private static String[] getLatamCodes(){
        codes.clear();
        codes.add("🇧🇷+55");
        codes.add("🇲🇽+52");
        codes.add("🇨🇴+57");
        codes.add("🇦🇷+54");
        codes.add("🇵🇪+51");
        codes.add("🇻🇪+58");
        codes.add("🇨🇱+56");
        codes.add("🇬🇹+502");
        codes.add("🇪🇨+593");
        codes.add("🇧🇴+591");
        codes.add("🇩🇴+1849");
        codes.add("🇭🇳+504");
        codes.add("🇵🇾+595");
        codes.add("🇸🇻+503");
        codes.add("🇳🇮+505");
        codes.add("🇨🇷+506");
        codes.add("🇵🇦+507");
        codes.add("🇺🇾+598");
        codes.add("🇨🇻+238");
        codes.add("🇨🇺+53");
        codes.add("🇭🇹+509");
        codes.add("🇬🇫+594");
        codes.add("🇯🇲+1876");
        codes.add("🇹🇹+1868");
        codes.add("🇧🇸+1242");
        codes.add("🇬🇩+1473");
        codes.add("🇦🇬+1268");
        codes.add("🇧🇲+1441");
        codes.add("🇰🇾+1345");
        codes.add("🇻🇬+1284");
        codes.add("🇦🇮+1264");
        codes.add("🇲🇸+1664");
        codes.add("🇦🇼+297");
        codes.add("🇸🇷+597");
        return toArray();
    }

    /**
     * Two entries share +7 under different flags, so the code alone does not identify an entry;
     * only the flag prefix tells them apart.
     */
    private static String[] getRuCodes(){
        codes.clear();
        codes.add("🇷🇺+7");
        codes.add("🇹🇷+90");
        codes.add("🇰🇿+7");
        codes.add("🇦🇿+994");
        codes.add("🇹🇲+993");
        codes.add("🇦🇲+374");
        codes.add("🇰🇬+996");
        codes.add("🇲🇳+976");
        codes.add("🇨🇾+357");
        codes.add("🇧🇾+375");
        codes.add("🇺🇦+380");
        codes.add("🇲🇩+373");
        codes.add("🇸🇮+386");
        codes.add("🇨🇿+420");
        codes.add("🇪🇪+372");
        codes.add("🇸🇰+421");
        codes.add("🇱🇹+370");
        codes.add("🇱🇻+371");
        codes.add("🇭🇺+36");
        codes.add("🇵🇱+48");
        codes.add("🇭🇷+385");
        codes.add("🇷🇴+40");
        codes.add("🇧🇬+359");
        codes.add("🇦🇱+355");
        codes.add("🇮🇱+972");
        codes.add("🇯🇴+962");
        codes.add("🇱🇧+961");
        codes.add("🇧🇭+973");
        codes.add("🇰🇼+965");
        codes.add("🇴🇲+968");
        codes.add("🇶🇦+974");
        codes.add("🇸🇦+966");
        codes.add("🇾🇪+967");
        codes.add("🇪🇬+20");
        codes.add("🇩🇿+213");
        codes.add("🇹🇩+235");
        codes.add("🇲🇷+222");
        codes.add("🇲🇦+212");
        codes.add("🇸🇩+249");
        codes.add("🇹🇳+216");
        return toArray();
    }

    /**
     * Overlaps with getApCodes: +60, +61, +63, +64, +65, +66, +95, +855 and +673 appear in both
     * lists, in a different order.
     */
    private static String[] getSouthAsiaCodes(){
        codes.clear();
        codes.add("🇮🇳+91");
        codes.add("🇵🇰+92");
        codes.add("🇺🇿+998");
        codes.add("🇳🇵+977");
        codes.add("🇱🇰+94");
        codes.add("🇧🇹+975");
        codes.add("🇧🇳+673");
        codes.add("🇰🇭+855");
        codes.add("🇲🇾+60");
        codes.add("🇵🇭+63");
        codes.add("🇸🇬+65");
        codes.add("🇹🇭+66");
        codes.add("🇧🇩+880");
        codes.add("🇲🇲+95");
        codes.add("🇦🇺+61");
        codes.add("🇫🇯+679");
        codes.add("🇳🇿+64");
        codes.add("🇵🇬+675");
        codes.add("🇫🇲+691");
        return toArray();
    }

    private static String[] getJpCodes(){
        codes.clear();
        // Written as Unicode escape sequences rather than literal characters. The compiler turns
        // them into the same kind of string as the other entries, followed by +81.
        codes.add("\uD83C\uDDEF\uD83C\uDDF5+81");
        return toArray();
    }

    /**
     * Three entries, returned for both "tw" and "world-tw".
     */
    private static String[] getTwCodes(){
        codes.clear();
        codes.add("🇹🇼+886");
        codes.add("🇭🇰+852");
        codes.add("🇲🇴+853");
        return toArray();
    }

    /**
     * A single entry, returned for both "kr" and "world-kr".
     */
    private static String[] getKrCodes(){
        codes.clear();
        codes.add("🇰🇷+82");
        return toArray();
    }
    /**
     * Passing an array of the list's exact size makes ArrayList fill and return that array. The
     * caller gets a copy that is independent of the shared list.
     */
    private static String[] toArray(){
        return codes.toArray(new String[codes.size()]);
    }
}
