/*
 * Holds integer identifiers as public static final int constants that other code reads by name.
 * The first block assigns numeric literals, and each constant is named ID_ followed by the
 * hexadecimal form of its own value. The second block copies values from R.string fields. Many of
 * those names read the same R.string field, so each calling context can use its own name for one
 * shared value. The class has no methods and no mutable state, and nothing needs to be called in
 * any order. All aliases of one R.string field hold the same int, so a caller reaches the same
 * entry whichever of those names it uses.
 */
package app.resources;

/**
 * The class is final, so no subclass can add constants or shadow them. Every member is static, so
 * code reads them as ResourceIds.NAME and never needs an instance. No constructor is written, so
 * Java supplies a default public one, but an instance would expose nothing beyond these same
 * static fields.
 */
public final class ResourceIds
{
  /**
   * Each literal constant's name spells its value in hexadecimal. For example, 0x7F110000 is
   * 2131820544, and 0x4A adds 74, giving 2131820618 for ID_7F11004A. The compiler does not check
   * that a name and its value agree, so a new or edited constant must keep the two in step by
   * hand.
   */
  public static final int ID_7F11004A = 2131820618;

  /**
   * Worked check of the naming rule: 0x115 is 277, and 2131820544 + 277 = 2131820821, which is the
   * value stored in ID_7F110115. The same subtraction from 2131820544 gives the low part of any
   * other constant in this block.
   */
  public static final int ID_7F110115 = 2131820821;

  public static final int ID_7F1101B6 = 2131820982;

  public static final int ID_7F110250 = 2131821136;

  public static final int ID_7F1102B5 = 2131821237;

  public static final int ID_7F1102FB = 2131821307;

  /**
   * Declarations are not in ascending order. ID_7F11004B comes after larger values such as
   * ID_7F1102FB. Java resolves static constants by name, so their order changes nothing, and a new
   * constant can be placed anywhere. To find one, search for its name rather than scanning for
   * neighbouring values.
   */
  public static final int ID_7F11004B = 2131820619;

  public static final int ID_7F110116 = 2131820822;

  public static final int ID_7F1101B7 = 2131820983;

  public static final int ID_7F110253 = 2131821139;

  public static final int ID_7F1102B7 = 2131821239;

  public static final int ID_7F1102FC = 2131821308;

  public static final int ID_7F11004C = 2131820620;

  public static final int ID_7F110117 = 2131820823;

  public static final int ID_7F1101B8 = 2131820984;

  public static final int ID_7F110254 = 2131821140;

  public static final int ID_7F1102B9 = 2131821241;

  public static final int ID_7F1102FF = 2131821311;

  public static final int ID_7F11004D = 2131820621;

  public static final int ID_7F11011C = 2131820828;

  public static final int ID_7F1101B9 = 2131820985;

  public static final int ID_7F110256 = 2131821142;

  public static final int ID_7F1102BC = 2131821244;

  public static final int ID_7F110300 = 2131821312;

  /**
   * Values in this block are sparse. After ID_7F11004D (2131820621), the next value up is
   * ID_7F110050 (2131820624), three higher. A constant therefore cannot be reached by adding one
   * to a neighbour; look it up by its full name.
   */
  public static final int ID_7F110050 = 2131820624;

  public static final int ID_7F110122 = 2131820834;

  public static final int ID_7F1101BA = 2131820986;

  public static final int ID_7F110257 = 2131821143;

  public static final int ID_7F1102BD = 2131821245;

  public static final int ID_7F110301 = 2131821313;

  public static final int ID_7F110054 = 2131820628;

  public static final int ID_7F110127 = 2131820839;

  public static final int ID_7F1101BB = 2131820987;

  public static final int ID_7F11025E = 2131821150;

  public static final int ID_7F1102BE = 2131821246;

  public static final int ID_7F110302 = 2131821314;

  public static final int ID_7F110056 = 2131820630;

  public static final int ID_7F11012C = 2131820844;

  public static final int ID_7F1101BC = 2131820988;

  public static final int ID_7F11025F = 2131821151;

  public static final int ID_7F1102C1 = 2131821249;

  public static final int ID_7F110303 = 2131821315;

  public static final int ID_7F110057 = 2131820631;

  public static final int ID_7F11012D = 2131820845;

  public static final int ID_7F1101BD = 2131820989;

  public static final int ID_7F110262 = 2131821154;

  public static final int ID_7F1102C3 = 2131821251;

  public static final int ID_7F110304 = 2131821316;

  public static final int ID_7F110059 = 2131820633;

  public static final int ID_7F110133 = 2131820851;

  public static final int ID_7F1101BF = 2131820991;

  public static final int ID_7F110265 = 2131821157;

  public static final int ID_7F1102C4 = 2131821252;

  public static final int ID_7F110305 = 2131821317;

  public static final int ID_7F11005D = 2131820637;

  public static final int ID_7F110134 = 2131820852;

  public static final int ID_7F1101C0 = 2131820992;

  public static final int ID_7F110266 = 2131821158;

  public static final int ID_7F1102C5 = 2131821253;

  public static final int ID_7F110307 = 2131821319;

  public static final int ID_7F110061 = 2131820641;

  public static final int ID_7F110135 = 2131820853;

  public static final int ID_7F1101C2 = 2131820994;

  public static final int ID_7F110267 = 2131821159;

  public static final int ID_7F1102C6 = 2131821254;

  public static final int ID_7F110309 = 2131821321;

  public static final int ID_7F110062 = 2131820642;

  public static final int ID_7F110136 = 2131820854;

  public static final int ID_7F1101C3 = 2131820995;

  public static final int ID_7F110268 = 2131821160;

  public static final int ID_7F1102C7 = 2131821255;

  public static final int ID_7F11030B = 2131821323;

  public static final int ID_7F110063 = 2131820643;

  public static final int ID_7F110137 = 2131820855;

  public static final int ID_7F1101C4 = 2131820996;

  public static final int ID_7F110269 = 2131821161;

  public static final int ID_7F1102C8 = 2131821256;

  public static final int ID_7F11030C = 2131821324;

  public static final int ID_7F110066 = 2131820646;

  public static final int ID_7F110138 = 2131820856;

  public static final int ID_7F1101F0 = 2131821040;

  public static final int ID_7F11026B = 2131821163;

  public static final int ID_7F1102C9 = 2131821257;

  public static final int ID_7F11030E = 2131821326;

  public static final int ID_7F11006D = 2131820653;

  public static final int ID_7F11013B = 2131820859;

  public static final int ID_7F1101F2 = 2131821042;

  public static final int ID_7F11026D = 2131821165;

  public static final int ID_7F1102CC = 2131821260;

  public static final int ID_7F110311 = 2131821329;

  public static final int ID_7F1100CC = 2131820748;

  public static final int ID_7F11013C = 2131820860;

  public static final int ID_7F1101F5 = 2131821045;

  public static final int ID_7F11026E = 2131821166;

  public static final int ID_7F1102CD = 2131821261;

  public static final int ID_7F110312 = 2131821330;

  public static final int ID_7F1100CE = 2131820750;

  public static final int ID_7F11013E = 2131820862;

  public static final int ID_7F1101F6 = 2131821046;

  public static final int ID_7F11026F = 2131821167;

  public static final int ID_7F1102CE = 2131821262;

  public static final int ID_7F110313 = 2131821331;

  public static final int ID_7F1100D1 = 2131820753;

  public static final int ID_7F11013F = 2131820863;

  public static final int ID_7F1101F8 = 2131821048;

  public static final int ID_7F110271 = 2131821169;

  public static final int ID_7F1102CF = 2131821263;

  public static final int ID_7F110316 = 2131821334;

  public static final int ID_7F1100D6 = 2131820758;

  public static final int ID_7F110147 = 2131820871;

  public static final int ID_7F1101F9 = 2131821049;

  public static final int ID_7F110273 = 2131821171;

  public static final int ID_7F1102D0 = 2131821264;

  public static final int ID_7F1100D7 = 2131820759;

  public static final int ID_7F110148 = 2131820872;

  public static final int ID_7F110203 = 2131821059;

  public static final int ID_7F110274 = 2131821172;

  public static final int ID_7F1102D1 = 2131821265;

  public static final int ID_7F1100D9 = 2131820761;

  public static final int ID_7F110149 = 2131820873;

  public static final int ID_7F110209 = 2131821065;

  public static final int ID_7F110276 = 2131821174;

  public static final int ID_7F1102D2 = 2131821266;

  public static final int ID_7F1100DB = 2131820763;

  public static final int ID_7F11014A = 2131820874;

  public static final int ID_7F11020B = 2131821067;

  public static final int ID_7F110277 = 2131821175;

  public static final int ID_7F1102D3 = 2131821267;

  public static final int ID_7F1100DC = 2131820764;

  public static final int ID_7F11014B = 2131820875;

  public static final int ID_7F110216 = 2131821078;

  public static final int ID_7F11027F = 2131821183;

  public static final int ID_7F1102D4 = 2131821268;

  public static final int ID_7F1100DE = 2131820766;

  public static final int ID_7F11014E = 2131820878;

  public static final int ID_7F110217 = 2131821079;

  public static final int ID_7F110281 = 2131821185;

  public static final int ID_7F1102D5 = 2131821269;

  public static final int ID_7F1100DF = 2131820767;

  public static final int ID_7F110150 = 2131820880;

  public static final int ID_7F110218 = 2131821080;

  public static final int ID_7F110282 = 2131821186;

  public static final int ID_7F1102D6 = 2131821270;

  public static final int ID_7F1100E3 = 2131820771;

  public static final int ID_7F110151 = 2131820881;

  public static final int ID_7F110219 = 2131821081;

  public static final int ID_7F110283 = 2131821187;

  public static final int ID_7F1102D7 = 2131821271;

  /**
   * ID_7F110000 has the lowest value here: 0x7F11 in the upper 16 bits and zero in the lower 16
   * bits give 2131820544. The largest name, ID_7F110316, holds 2131821334. Both stay below
   * Integer.MAX_VALUE (2147483647), so they are positive int literals. A name starting at 0x80 or
   * above would need a negative literal to fit in an int.
   */
  public static final int ID_7F110000 = 2131820544;

  public static final int ID_7F1100E4 = 2131820772;

  public static final int ID_7F110152 = 2131820882;

  public static final int ID_7F11021A = 2131821082;

  public static final int ID_7F110284 = 2131821188;

  public static final int ID_7F1102D8 = 2131821272;

  /**
   * These fields are static final ints set from literals, so Java treats them as compile-time
   * constants. The compiler copies each value into every class that uses it. After a value changes
   * here, those classes must be recompiled, or they keep the old number. These constants can also
   * serve as case labels in a switch.
   */
  public static final int ID_7F110001 = 2131820545;

  public static final int ID_7F1100E5 = 2131820773;

  public static final int ID_7F110153 = 2131820883;

  public static final int ID_7F11021B = 2131821083;

  public static final int ID_7F110286 = 2131821190;

  public static final int ID_7F1102D9 = 2131821273;

  public static final int ID_7F110002 = 2131820546;

  public static final int ID_7F1100E6 = 2131820774;

  public static final int ID_7F110155 = 2131820885;

  public static final int ID_7F11021C = 2131821084;

  public static final int ID_7F110288 = 2131821192;

  public static final int ID_7F1102DA = 2131821274;

  /**
   * After ID_7F110002 (2131820546), the next value up is ID_7F110020 (2131820576), a step of 30 in
   * decimal (0x1E). This is another case where a constant cannot be found by counting from the one
   * before it.
   */
  public static final int ID_7F110020 = 2131820576;

  public static final int ID_7F1100E7 = 2131820775;

  public static final int ID_7F110156 = 2131820886;

  public static final int ID_7F11021D = 2131821085;

  public static final int ID_7F110289 = 2131821193;

  public static final int ID_7F1102DB = 2131821275;

  public static final int ID_7F110021 = 2131820577;

  public static final int ID_7F1100EA = 2131820778;

  public static final int ID_7F110157 = 2131820887;

  public static final int ID_7F11021E = 2131821086;

  public static final int ID_7F11028A = 2131821194;

  public static final int ID_7F1102DC = 2131821276;

  public static final int ID_7F110024 = 2131820580;

  public static final int ID_7F1100EC = 2131820780;

  public static final int ID_7F110158 = 2131820888;

  public static final int ID_7F11021F = 2131821087;

  public static final int ID_7F11028B = 2131821195;

  public static final int ID_7F1102E2 = 2131821282;

  public static final int ID_7F11002A = 2131820586;

  public static final int ID_7F1100ED = 2131820781;

  public static final int ID_7F110164 = 2131820900;

  public static final int ID_7F110223 = 2131821091;

  public static final int ID_7F11028D = 2131821197;

  public static final int ID_7F1102E3 = 2131821283;

  public static final int ID_7F11002B = 2131820587;

  public static final int ID_7F1100F1 = 2131820785;

  public static final int ID_7F110165 = 2131820901;

  public static final int ID_7F110226 = 2131821094;

  public static final int ID_7F11028F = 2131821199;

  public static final int ID_7F1102E4 = 2131821284;

  public static final int ID_7F11002D = 2131820589;

  public static final int ID_7F1100F2 = 2131820786;

  public static final int ID_7F110166 = 2131820902;

  public static final int ID_7F11022C = 2131821100;

  public static final int ID_7F110290 = 2131821200;

  public static final int ID_7F1102E6 = 2131821286;

  public static final int ID_7F11002E = 2131820590;

  public static final int ID_7F1100F3 = 2131820787;

  public static final int ID_7F110171 = 2131820913;

  public static final int ID_7F11022D = 2131821101;

  public static final int ID_7F110291 = 2131821201;

  public static final int ID_7F1102E8 = 2131821288;

  public static final int ID_7F11002F = 2131820591;

  public static final int ID_7F1100F4 = 2131820788;

  public static final int ID_7F110174 = 2131820916;

  public static final int ID_7F110232 = 2131821106;

  public static final int ID_7F110292 = 2131821202;

  public static final int ID_7F1102E9 = 2131821289;

  public static final int ID_7F110030 = 2131820592;

  public static final int ID_7F1100F5 = 2131820789;

  public static final int ID_7F110177 = 2131820919;

  public static final int ID_7F110234 = 2131821108;

  public static final int ID_7F110293 = 2131821203;

  public static final int ID_7F1102EA = 2131821290;

  public static final int ID_7F110032 = 2131820594;

  public static final int ID_7F1100F6 = 2131820790;

  public static final int ID_7F110178 = 2131820920;

  public static final int ID_7F110235 = 2131821109;

  public static final int ID_7F110294 = 2131821204;

  public static final int ID_7F1102EB = 2131821291;

  public static final int ID_7F110033 = 2131820595;

  public static final int ID_7F1100F7 = 2131820791;

  public static final int ID_7F110179 = 2131820921;

  public static final int ID_7F110236 = 2131821110;

  public static final int ID_7F110295 = 2131821205;

  public static final int ID_7F1102EC = 2131821292;

  public static final int ID_7F110034 = 2131820596;

  public static final int ID_7F1100FA = 2131820794;

  public static final int ID_7F11017C = 2131820924;

  public static final int ID_7F110238 = 2131821112;

  public static final int ID_7F110296 = 2131821206;

  public static final int ID_7F1102ED = 2131821293;

  public static final int ID_7F110039 = 2131820601;

  public static final int ID_7F1100FB = 2131820795;

  public static final int ID_7F11017D = 2131820925;

  public static final int ID_7F110239 = 2131821113;

  public static final int ID_7F110297 = 2131821207;

  public static final int ID_7F1102EE = 2131821294;

  public static final int ID_7F11003A = 2131820602;

  public static final int ID_7F1100FC = 2131820796;

  public static final int ID_7F110183 = 2131820931;

  public static final int ID_7F11023F = 2131821119;

  public static final int ID_7F11029D = 2131821213;

  public static final int ID_7F1102EF = 2131821295;

  public static final int ID_7F11003B = 2131820603;

  public static final int ID_7F1100FD = 2131820797;

  public static final int ID_7F110184 = 2131820932;

  public static final int ID_7F110242 = 2131821122;

  public static final int ID_7F1102A0 = 2131821216;

  public static final int ID_7F1102F0 = 2131821296;

  public static final int ID_7F11003E = 2131820606;

  public static final int ID_7F1100FE = 2131820798;

  public static final int ID_7F110185 = 2131820933;

  public static final int ID_7F110243 = 2131821123;

  public static final int ID_7F1102A1 = 2131821217;

  public static final int ID_7F1102F1 = 2131821297;

  public static final int ID_7F110040 = 2131820608;

  public static final int ID_7F1100FF = 2131820799;

  public static final int ID_7F110187 = 2131820935;

  public static final int ID_7F110245 = 2131821125;

  public static final int ID_7F1102A4 = 2131821220;

  public static final int ID_7F1102F2 = 2131821298;

  public static final int ID_7F110044 = 2131820612;

  public static final int ID_7F110100 = 2131820800;

  public static final int ID_7F110197 = 2131820951;

  public static final int ID_7F110247 = 2131821127;

  public static final int ID_7F1102A7 = 2131821223;

  public static final int ID_7F1102F3 = 2131821299;

  public static final int ID_7F110045 = 2131820613;

  public static final int ID_7F110101 = 2131820801;

  public static final int ID_7F1101B0 = 2131820976;

  public static final int ID_7F110249 = 2131821129;

  public static final int ID_7F1102AA = 2131821226;

  public static final int ID_7F1102F4 = 2131821300;

  public static final int ID_7F110046 = 2131820614;

  public static final int ID_7F110102 = 2131820802;

  public static final int ID_7F1101B1 = 2131820977;

  public static final int ID_7F11024C = 2131821132;

  public static final int ID_7F1102AB = 2131821227;

  public static final int ID_7F1102F5 = 2131821301;

  public static final int ID_7F110047 = 2131820615;

  public static final int ID_7F110103 = 2131820803;

  public static final int ID_7F1101B2 = 2131820978;

  public static final int ID_7F11024D = 2131821133;

  public static final int ID_7F1102AC = 2131821228;

  public static final int ID_7F1102F6 = 2131821302;

  public static final int ID_7F110048 = 2131820616;

  public static final int ID_7F110106 = 2131820806;

  public static final int ID_7F1101B3 = 2131820979;

  public static final int ID_7F11024E = 2131821134;

  public static final int ID_7F1102AF = 2131821231;

  public static final int ID_7F1102F7 = 2131821303;

  public static final int ID_7F110049 = 2131820617;

  public static final int ID_7F110107 = 2131820807;

  public static final int ID_7F1101B5 = 2131820981;

  public static final int ID_7F11024F = 2131821135;

  public static final int ID_7F1102B4 = 2131821236;

  public static final int ID_7F1102F8 = 2131821304;

  // Names the code asks for, as aliases of the generated R fields.
  public static final int app_code = R.string.app_code;
  /**
   * From here on, each field copies an R.string value instead of holding a literal, so it always
   * equals that field. If an R.string field named on the right is removed or renamed, this class
   * stops compiling. The R.string.app_code value is also copied into CALENDAR_TYPE, appCode,
   * calendarType, calendarTypeKey, DOTS_FLAVOR, calendarCode and regionCode, so all of these
   * compare equal to app_code.
   */
  public static final int database_error = R.string.database_error;
  /**
   * Each topic_ field reads an R.string field of the same name. So topic_db_update and
   * topic_db_update_premium hold separate values even though their names overlap, and changing one
   * does not change the other.
   */
  public static final int topic_tithi = R.string.topic_tithi;
  public static final int topic_daily_event = R.string.topic_daily_event;
  public static final int topic_app_update = R.string.topic_app_update;
  public static final int topic_db_update = R.string.topic_db_update;
  public static final int topic_db_update_premium = R.string.topic_db_update_premium;
  public static final int topic_hijrisync = R.string.topic_hijrisync;
  public static final int CALENDAR_TYPE = R.string.app_code;
  public static final int app_name = R.string.app_name;
  /**
   * BASE_DATE reads R.string.base_date. baseYearKey and referenceDateKey, declared further down,
   * read the same field, so all three names always hold one int.
   */
  public static final int BASE_DATE = R.string.base_date;
  /**
   * defaultCountry and common_gcal read R.string.time_zone rather than fields of their own. The
   * same field also backs time_zone, timezone_option, timezone_id, timeZoneLabel, calendarKey,
   * calendarZone, clockTimeZone and panjikaTimeZone. Any one of these names can stand in for
   * another in a comparison.
   */
  public static final int defaultCountry = R.string.time_zone;
  public static final int common_gcal = R.string.time_zone;
  /**
   * common_pushid and HIJRI_PUSH_ID_KEY both read R.string.key_hijri_push_id, so either name
   * yields the same int wherever it is used.
   */
  public static final int common_pushid = R.string.key_hijri_push_id;
  public static final int HIJRI_PUSH_ID_KEY = R.string.key_hijri_push_id;
  /**
   * localYearSuffix and otherYearLabel are reused further down: labelDateSuffix reads
   * local_year_suffix, and labelYearSuffix reads other_year_label. The day-page labels and these
   * names therefore share fields.
   */
  public static final int localYearSuffix = R.string.local_year_suffix;
  public static final int localYearPrefix = R.string.local_year_prefix;
  public static final int otherYearLabel = R.string.other_year_label;
  public static final int daySuffix = R.string.day_suffix;
  public static final int longDateSuffix = R.string.long_date_suffix;

  // panchang
  public static final int yogaSuffix = R.string.yogaSuffix;
  /**
   * Each field in this group reads an R.string field spelled exactly like the field itself. On the
   * day page, labelKaran, labelYoga and labelNakshatra read the karanSuffix, yogaSuffix and
   * nakshatraSuffix fields here, and labelNone reads noneLabel.
   */
  public static final int karanSuffix = R.string.karanSuffix;
  public static final int nakshatraSuffix = R.string.nakshatraSuffix;
  public static final int rashiSuffix = R.string.rashiSuffix;
  public static final int endTimeSuffix = R.string.endTimeSuffix;
  public static final int listEndTimeSuffix = R.string.listEndTimeSuffix;
  /**
   * thenLabel is read again further down as followingLabel. thenLabel and thenConnector read two
   * different fields, so they can hold different values.
   */
  public static final int thenLabel = R.string.thenLabel;
  public static final int followingSuffix = R.string.followingSuffix;
  /**
   * closingSuffix is read again as fullStop. endSuffix and endSuffixContinued read separate
   * fields, as do endTimeSuffix and listEndTimeSuffix.
   */
  public static final int closingSuffix = R.string.closingSuffix;
  public static final int ahoratroLabel = R.string.ahoratroLabel;
  public static final int fromSuffix = R.string.fromSuffix;
  public static final int endSuffix = R.string.endSuffix;
  public static final int endSuffixContinued = R.string.endSuffixContinued;
  public static final int thenConnector = R.string.thenConnector;
  public static final int alsoConnector = R.string.alsoConnector;
  public static final int noneLabel = R.string.noneLabel;
  public static final int wholeDayLabel = R.string.wholeDayLabel;
  public static final int nextDayLabel = R.string.nextDayLabel;
  public static final int directionalTimeLabel = R.string.directionalTimeLabel;
  public static final int dayTornevelLabel = R.string.dayTornevelLabel;
  public static final int nightTornevelLabel = R.string.nightTornevelLabel;
  public static final int weekdayTithiLabel = R.string.weekdayTithiLabel;
  public static final int rashiTithiLabel = R.string.rashiTithiLabel;
  public static final int dailySummaryLabel = R.string.dailySummaryLabel;
  /**
   * The four weight labels, One through Four, read four separate R.string fields. The number
   * appears only in each name, and nothing in this class ranks or orders them.
   */
  public static final int weightOneLabel = R.string.weightOneLabel;
  public static final int weightTwoLabel = R.string.weightTwoLabel;
  public static final int weightThreeLabel = R.string.weightThreeLabel;
  public static final int weightFourLabel = R.string.weightFourLabel;
  public static final int tithiLabel = R.string.tithiLabel;
  /**
   * tithiNameZero through tithiNameSeven are eight separate fields reading eight separate R.string
   * fields. The number is part of each name only. Nothing here gathers them into an array, so an
   * index does not lead to one of them directly.
   */
  public static final int tithiNameZero = R.string.tithiNameZero;
  public static final int tithiNameOne = R.string.tithiNameOne;
  public static final int tithiNameTwo = R.string.tithiNameTwo;
  public static final int tithiNameThree = R.string.tithiNameThree;
  public static final int tithiNameFour = R.string.tithiNameFour;
  public static final int tithiNameFive = R.string.tithiNameFive;
  public static final int tithiNameSix = R.string.tithiNameSix;
  public static final int tithiNameSeven = R.string.tithiNameSeven;
  /**
   * The seven day-part fields, from dayPartMidnight to dayPartNight, each read an R.string field
   * of the same name. Declaration order has no effect on their values.
   */
  public static final int dayPartMidnight = R.string.dayPartMidnight;
  public static final int dayPartDawn = R.string.dayPartDawn;
  public static final int dayPartMorning = R.string.dayPartMorning;
  public static final int dayPartAfternoon = R.string.dayPartAfternoon;
  public static final int dayPartEvening = R.string.dayPartEvening;
  public static final int dayPartDusk = R.string.dayPartDusk;
  public static final int dayPartNight = R.string.dayPartNight;
  /**
   * eclipseKindLabel and eclipseKindAltLabel read two different fields, and so do eclipsePlLabel
   * and eclipsePlAltLabel, so each alternate label can differ from its base label. The five labels
   * from penumbraStartLabel to penumbraEndLabel, and magnitudeLabel, each read a field of the same
   * name.
   */
  public static final int eclipseKindLabel = R.string.eclipseKindLabel;
  public static final int eclipseKindAltLabel = R.string.eclipseKindAltLabel;
  public static final int eclipsePlLabel = R.string.eclipsePlLabel;
  public static final int eclipsePlAltLabel = R.string.eclipsePlAltLabel;
  public static final int penumbraStartLabel = R.string.penumbraStartLabel;
  public static final int umbraStartLabel = R.string.umbraStartLabel;
  public static final int greatestEclipseLabel = R.string.greatestEclipseLabel;
  public static final int umbraEndLabel = R.string.umbraEndLabel;
  public static final int penumbraEndLabel = R.string.penumbraEndLabel;
  public static final int magnitudeLabel = R.string.magnitudeLabel;
  /**
   * sankrantiNoteFirst and sankrantiNoteSecond read separate R.string fields, so either can change
   * without affecting the other.
   */
  public static final int sankrantiNoteFirst = R.string.sankrantiNoteFirst;
  public static final int sankrantiNoteSecond = R.string.sankrantiNoteSecond;
  /**
   * followingLabel reads R.string.thenLabel, and fullStop reads R.string.closingSuffix. Each
   * therefore equals an earlier field in this class and has no value of its own.
   */
  public static final int followingLabel = R.string.thenLabel;
  public static final int fullStop = R.string.closingSuffix;
  /**
   * ALL_DAYS and TITLE_SPECIAL_DAY_FILTER read R.string fields whose names differ from their own,
   * so a search by field name will not find where their values are defined. The same holds for
   * BIBAH and the TITLE_ fields: for example, TITLE_VUMI reads R.string.bhumi.
   */
  public static final int ALL_DAYS = R.string.all_days;
  public static final int TITLE_SPECIAL_DAY_FILTER = R.string.special_days;
  public static final int BIBAH = R.string.marriage;
  public static final int TITLE_EXTRA_MARRIAGE = R.string.extra_marriage;
  public static final int TITLE_SADH = R.string.sadh;
  public static final int TITLE_ANNOPRASON = R.string.annaprashan;
  public static final int TITLE_GATROHORID = R.string.gatraharidra;
  public static final int TITLE_GRIHOPROB = R.string.grihaprabesh;
  public static final int TITLE_DIKSHA = R.string.diksha;
  public static final int TITLE_GRIHAROMVO = R.string.griharambha;
  public static final int TITLE_VUMI = R.string.bhumi;
  /**
   * adIdKey reads R.string.rc_banner_strategy. bannerIntervalKey and rem_med_banner_strat, further
   * down, read the same field, so all three names give one int.
   */
  public static final int adIdKey = R.string.rc_banner_strategy;
  /**
   * The agreed_ fields form two key and value pairs over four separate R.string fields:
   * agreed_setting_key with agreed_setting_value, and agreed_extra_setting_key with
   * agreed_extra_setting_value. The pairing exists only in the names; nothing in this class links
   * a key to its value.
   */
  public static final int agreed_setting_key = R.string.key_terms_version;
  public static final int agreed_setting_value = R.string.terms_version;
  public static final int agreed_extra_setting_key = R.string.key_terms_source;
  public static final int agreed_extra_setting_value = R.string.terms_source;
  public static final int appCode = R.string.app_code;
  public static final int calendarType = R.string.app_code;
  public static final int calendarTypeKey = R.string.app_code;
  public static final int baseYearKey = R.string.base_date;
  public static final int referenceDateKey = R.string.base_date;
  /**
   * bengaliFlagKey reads R.string.key_show_hijri. The field name and the R.string name differ, so
   * trace its uses by either name.
   */
  public static final int bengaliFlagKey = R.string.key_show_hijri;
  /**
   * cellHeightKey and heightKey both read R.string.key_cell_height, so either name gives the same
   * int.
   */
  public static final int cellHeightKey = R.string.key_cell_height;
  public static final int heightKey = R.string.key_cell_height;
  public static final int continue_label = R.string.continue_label;
  public static final int days_prefix = R.string.days_prefix;
  public static final int days_suffix = R.string.days_suffix;
  public static final int defaultUpdateMessage = R.string.default_update_message;
  public static final int default_theme = R.string.default_theme;
  /**
   * dialogOkLabel reads R.string.ok, the same field as ok and labelOk declared further down.
   */
  public static final int dialogOkLabel = R.string.ok;
  public static final int drik_sel_msg = R.string.drik_sel_msg;
  public static final int sury_sel_msg = R.string.surya_sel_msg;
  /**
   * The era and label names read three R.string fields. eraLabelKey and eraSuffix read sal_label,
   * firstEraLabel and monthLabelKey read saka_label, and secondEraLabel and yearLabelKey read
   * san_label. Within each pair the two names hold one value.
   */
  public static final int eraLabelKey = R.string.sal_label;
  public static final int eraSuffix = R.string.sal_label;
  public static final int firstEraLabel = R.string.saka_label;
  public static final int secondEraLabel = R.string.san_label;
  public static final int monthLabelKey = R.string.saka_label;
  public static final int yearLabelKey = R.string.san_label;
  /**
   * fourthSaturdayLabel and sat_forth both read R.string.fourth_saturday. secondSaturdayLabel and
   * sat_second both read R.string.second_saturday.
   */
  public static final int fourthSaturdayLabel = R.string.fourth_saturday;
  public static final int secondSaturdayLabel = R.string.second_saturday;
  public static final int sat_forth = R.string.fourth_saturday;
  public static final int sat_second = R.string.second_saturday;
  public static final int holiday_calendar_key = R.string.holiday_calendar_key;
  public static final int laterButtonLabel = R.string.later;
  public static final int updateButtonLabel = R.string.update;
  /**
   * latestVersionKey, skipUpdateKey and updateMessageKey read three separate key_ fields.
   * defaultUpdateMessage, declared above, reads default_update_message, which is a different field
   * from key_update_message.
   */
  public static final int latestVersionKey = R.string.key_latest_version;
  public static final int skipUpdateKey = R.string.key_skip_update;
  public static final int updateMessageKey = R.string.key_update_message;
  public static final int panji_date_mismatch = R.string.panji_date_mismatch;
  public static final int panji_drik = R.string.panji_drik;
  public static final int panji_surya = R.string.panji_surya;
  public static final int prefFontColor = R.string.key_font_color;
  public static final int primaryNavLabel = R.string.primary_nav_label;
  public static final int regionalNavLabel = R.string.regional_nav_label;
  public static final int regionalToggleKey = R.string.key_list_view;
  public static final int secondaryMonthSuffix = R.string.secondary_month_suffix;
  public static final int select = R.string.select;
  public static final int shareDialogTitle = R.string.app_name;
  public static final int shareMessagePrefix = R.string.share_message_prefix;
  public static final int shareMessageSuffix = R.string.share_message_suffix;
  public static final int syncEnabledKey = R.string.rc_sync_enabled;
  public static final int welcome_message = R.string.welcome_message;
  // Ads
  public static final int facebookPlacementId = R.string.facebookPlacementId;
  /**
   * defaultTheme reads R.string.default_theme, as do default_theme, themeNameKey, defaultThemeKey
   * and theme_name, so these five names give one int.
   */
  public static final int defaultTheme = R.string.default_theme;
  // subscription and purchase check
  public static final int retryLabel = R.string.retry_label;
  /**
   * lastCheckKey and lastVerifiedKey, further down, both read R.string.key_last_verified, so they
   * hold one int. errorMessage reads verification_error, while cancelMessage reads
   * key_verification_cancelled, a field whose name begins with key_.
   */
  public static final int checkingText = R.string.checking_text;
  public static final int errorMessage = R.string.verification_error;
  public static final int cancelMessage = R.string.key_verification_cancelled;
  public static final int licenseSavedMessage = R.string.license_saved_message;
  public static final int licenseOkText = R.string.license_ok_text;
  public static final int lastCheckKey = R.string.key_last_verified;
  public static final int lastVerifiedKey = R.string.key_last_verified;
  public static final int invalidResponseText = R.string.invalid_response_text;
  public static final int authStatusKey = R.string.key_auth_status;
  public static final int loading_message = R.string.loading_message;
  public static final int store_connection_error = R.string.store_connection_error;
  public static final int subscription_details_message = R.string.subscription_details_message;
  public static final int subscription_details_title = R.string.subscription_details_title;
  /**
   * ad_free_title, ad_free_price and ad_free_sku read three separate R.string fields of the same
   * names, and subscribe_label reads its own field.
   */
  public static final int ad_free_title = R.string.ad_free_title;
  public static final int ad_free_price = R.string.ad_free_price;
  public static final int ad_free_sku = R.string.ad_free_sku;
  public static final int subscribe_label = R.string.subscribe_label;

  // holidays, date from today, world clock
  public static final int MOON_DEPENDENCY = R.string.moon_dependency;
  /**
   * adLastShownKey and lastInterstitialTimeKey read R.string.key_last_interstitial.
   * prefAdLastShown and prefAdShownAt, on the day page, read the same field, so all four names
   * hold one value.
   */
  public static final int adLastShownKey = R.string.key_last_interstitial;
  public static final int lastInterstitialTimeKey = R.string.key_last_interstitial;
  /**
   * The ad_unit_ fields are each read by several names. ad_unit_main backs adUnitIdMain,
   * gregorianLabel and labelGregorianDate. ad_unit_calodi backs adUnitIdCalOdi, calodiLabel and
   * labelLunarDate. ad_unit_default backs adUnitIdDefault, noFlagLabel and labelOverview.
   * ad_unit_fixed backs flaggedLabel and flaggedLabelSecond.
   */
  public static final int adUnitIdMain = R.string.ad_unit_main;
  public static final int gregorianLabel = R.string.ad_unit_main;
  public static final int adUnitIdCalOdi = R.string.ad_unit_calodi;
  public static final int calodiLabel = R.string.ad_unit_calodi;
  public static final int adUnitIdDefault = R.string.ad_unit_default;
  public static final int noFlagLabel = R.string.ad_unit_default;
  public static final int flaggedLabel = R.string.ad_unit_fixed;
  public static final int flaggedLabelSecond = R.string.ad_unit_fixed;
  /**
   * appTitle reads R.string.place_time_title, the same field as placeTimeTitle in the utility
   * grid.
   */
  public static final int appTitle = R.string.place_time_title;
  public static final int dateFromTodayTitle = R.string.date_from_today_title;
  public static final int bannerIntervalKey = R.string.rc_banner_strategy;
  public static final int rem_med_banner_strat = R.string.rc_banner_strategy;
  /**
   * The four hl_code_ fields and the four region-name fields read eight separate R.string fields.
   * hl_code_wb and westbengal are linked only by their shared suffix, and nothing in this class
   * ties a code to its name.
   */
  public static final int hl_code_ind = R.string.hl_code_ind;
  public static final int hl_code_bd = R.string.hl_code_bd;
  public static final int hl_code_wb = R.string.hl_code_wb;
  public static final int hl_code_trp = R.string.hl_code_trp;
  public static final int india = R.string.india;
  public static final int bangladesh = R.string.bangladesh;
  public static final int westbengal = R.string.west_bengal;
  public static final int tripura = R.string.tripura;
  public static final int holiday_info = R.string.holiday_info;
  public static final int holidays_title = R.string.holidays_title;
  public static final int ok = R.string.ok;
  public static final int time_zone = R.string.time_zone;
  /**
   * years, months, weeks and days read four separate R.string fields of the same names.
   */
  public static final int years = R.string.years;
  public static final int months = R.string.months;
  public static final int weeks = R.string.weeks;
  public static final int days = R.string.days;

  // weather screen
  public static final int titleWeather = R.string.titleWeather;
  /**
   * The weather titles each read a field of the same name. titleCityWeather and
   * titleLocationWeather are read again as weatherMode200Title and weatherMode300Title in the
   * utility grid.
   */
  public static final int titleCityWeather = R.string.titleCityWeather;
  public static final int titleLocationWeather = R.string.titleLocationWeather;
  public static final int weatherUnavailable = R.string.weatherUnavailable;
  public static final int msgNoInternet2 = R.string.msgNoInternet2;
  public static final int actionRetry = R.string.actionRetry;
  public static final int locationUnavailable = R.string.locationUnavailable;
  public static final int locationPermissionUnavailable = R.string.locationPermissionUnavailable;
  public static final int permission = R.string.permission;
  public static final int locationWeatherMessage = R.string.locationWeatherMessage;
  public static final int allowPermission = R.string.allowPermission;
  public static final int degree = R.string.degree;
  public static final int minTemp = R.string.minTemp;
  public static final int maxTemp = R.string.maxTemp;
  /**
   * minLabel and maxLabel read R.string.minTemp and R.string.maxTemp, so they equal minTemp and
   * maxTemp.
   */
  public static final int minLabel = R.string.minTemp;
  public static final int maxLabel = R.string.maxTemp;
  public static final int humidityTitle = R.string.humidityTitle;
  public static final int humidityFooter = R.string.humidityFooter;
  public static final int visibilityTitle = R.string.visibilityTitle;
  public static final int visibilityFooter = R.string.visibilityFooter;
  public static final int pressureTitle = R.string.pressureTitle;
  public static final int seaLevelLabel = R.string.seaLevelLabel;
  public static final int windTitle = R.string.windTitle;
  public static final int windSpeedUnit = R.string.windSpeedUnit;
  /**
   * The four compass fields read four separate R.string fields, one per direction name, with
   * nothing combining them.
   */
  public static final int compassNorth = R.string.compassNorth;
  public static final int compassEast = R.string.compassEast;
  public static final int compassSouth = R.string.compassSouth;
  public static final int compassWest = R.string.compassWest;
  public static final int bdConverterTitle = R.string.bd_converter_title;
  /**
   * dateCalculatorType0Title reads date_difference_title, and dateCalculatorType1Title reads
   * duration_title. The 0 and 1 are part of the names only. dateDifferenceText and durationText
   * read date_difference_text and duration_text.
   */
  public static final int dateCalculatorType0Title = R.string.date_difference_title;
  public static final int dateCalculatorType1Title = R.string.duration_title;
  public static final int dateDifferenceText = R.string.date_difference_text;
  public static final int durationText = R.string.duration_text;
  // notifications and background sync
  public static final int timeZoneId = R.string.cal_id_key;
  /**
   * dateStringId reads R.string.cal_id_key, the same field as timeZoneId, so the two names hold
   * one int. lastNotifDayKey reads key_holiday, and tithiStringId reads key_lastSignal.
   */
  public static final int dateStringId = R.string.cal_id_key;
  public static final int lastNotifDayKey = R.string.key_holiday;
  public static final int tithiStringId = R.string.key_lastSignal;
  public static final int syncNotifTitle = R.string.sync_notif_title;
  public static final int syncNotifText = R.string.sync_notif_text;
  public static final int DOTS_FLAVOR = R.string.app_code;
  /**
   * SYNC_PREFIX reads key_hotSync. SYNC_URL and SYNC_SECRET read the host and region fields named
   * on the right.
   */
  public static final int SYNC_PREFIX = R.string.key_hotSync;
  public static final int SYNC_URL = R.string.s3_sync_host;
  public static final int SYNC_SECRET = R.string.s3_region;
  /**
   * REMOTE_SYNC_KEY reads R.string.rc_sync_enabled, the same field as syncEnabledKey, so the two
   * names are interchangeable.
   */
  public static final int REMOTE_SYNC_KEY = R.string.rc_sync_enabled;
  // Settings, help and auspicious times
  public static final int themeNameKey = R.string.default_theme;
  /**
   * titleText reads R.string.settings, and title reads R.string.help. A name this general can
   * match many uses, so check the R.string field name before changing it.
   */
  public static final int titleText = R.string.settings;
  public static final int versionKey = R.string.key_version;
  /**
   * developerTapKey and developerEnabledMsg read separate R.string fields: key_developer_taps and
   * developer_enabled.
   */
  public static final int developerTapKey = R.string.key_developer_taps;
  public static final int developerEnabledMsg = R.string.developer_enabled;
  public static final int fontDialogTitle = R.string.font_dialog_title;
  public static final int defaultFontSample = R.string.default_font_sample;
  public static final int title = R.string.help;
  public static final int more_help_title = R.string.more_help_title;
  public static final int more_help_text = R.string.more_help_text;
  public static final int subscription_title = R.string.subscription_title;
  public static final int subscription_details = R.string.subscription_details;
  /**
   * rahukal, amritaYoga, mahendraYoga and avijitTornevel each read their own R.string field, with
   * underscores in place of the camel case.
   */
  public static final int rahukal = R.string.rahukal;
  public static final int amritaYoga = R.string.amrita_yoga;
  public static final int mahendraYoga = R.string.mahendra_yoga;
  public static final int avijitTornevel = R.string.avijit_tornevel;

  // cloud content pages
  public static final int jobspace = R.string.jobspace;
  /**
   * cloudDocumentName reads R.string.jobspace, so it always equals the jobspace field.
   */
  public static final int cloudDocumentName = R.string.jobspace;
  public static final int today = R.string.today;
  public static final int close_asm = R.string.close_asm;
  public static final int stringJ = R.string.stringJ;
  public static final int bhata = R.string.bhata;
  public static final int stringHeight = R.string.stringHeight;
  public static final int stringUnit = R.string.stringUnit;

  // utility grid
  public static final int holidayTitle = R.string.holidays_title;
  /**
   * The utility grid reuses fields defined above. holidayTitle reads holidays_title,
   * placeTimeTitle reads place_time_title, and weatherMode200Title and weatherMode300Title read
   * titleCityWeather and titleLocationWeather.
   */
  public static final int placeTimeTitle = R.string.place_time_title;
  public static final int weatherMode200Title = R.string.titleCityWeather;
  public static final int weatherMode300Title = R.string.titleLocationWeather;
  public static final int defaultItemTitle = R.string.reward_item_title;
  public static final int timelineOperation300Title = R.string.utility_barbeladi;
  public static final int timelineOperation400Title = R.string.amrt_mahendra_jog;
  /**
   * feature82Title, feature83Title, feature84Title and feature90Title read four separate title
   * fields. gatedFeatureTitle reads tide_title, and gatedFeatureSetting reads the key_tide_page
   * field. calendarCode reads app_code.
   */
  public static final int feature82Title = R.string.ekadoshi_title;
  public static final int feature83Title = R.string.fullmoon_title;
  public static final int feature84Title = R.string.snanjatra_title;
  public static final int feature90Title = R.string.eclipse_title;
  public static final int gatedFeatureTitle = R.string.tide_title;
  public static final int calendarCode = R.string.app_code;
  public static final int gatedFeatureSetting = R.string.key_tide_page;
  // picture widget
  public static final int timezone_option = R.string.time_zone;
  /**
   * timezone_id and timeZoneLabel read R.string.time_zone. btn_allow reads allowPermission, shared
   * with the weather screen. btn_cancel reads cancel, shared with labelCancel.
   */
  public static final int timezone_id = R.string.time_zone;
  public static final int timeZoneLabel = R.string.time_zone;
  public static final int placeholderText = R.string.placeholder_text;
  public static final int permission_message = R.string.permission_message;
  public static final int btn_allow = R.string.allowPermission;
  public static final int btn_cancel = R.string.cancel;
  public static final int btn_add = R.string.add;
  public static final int info = R.string.info;
  public static final int task_killer_msg = R.string.task_killer_msg;
  // date and clock widgets
  public static final int calendarKey = R.string.time_zone;
  /**
   * calendarZone and clockTimeZone read R.string.time_zone. Each widget dialog field has three
   * names: delayTitle, confirmTitle and dialogTitle read widget_delay_title; the three Message
   * names read widget_delay_message; and delayAction, confirmPositive and dialogConfirmText read
   * widget_delay_action.
   */
  public static final int calendarZone = R.string.time_zone;
  public static final int clockTimeZone = R.string.time_zone;
  public static final int defaultThemeKey = R.string.default_theme;
  public static final int theme_name = R.string.default_theme;
  public static final int delayTitle = R.string.widget_delay_title;
  public static final int confirmTitle = R.string.widget_delay_title;
  public static final int dialogTitle = R.string.widget_delay_title;
  public static final int delayMessage = R.string.widget_delay_message;
  public static final int confirmMessage = R.string.widget_delay_message;
  public static final int dialogMessage = R.string.widget_delay_message;
  public static final int delayAction = R.string.widget_delay_action;
  public static final int confirmPositive = R.string.widget_delay_action;
  public static final int dialogConfirmText = R.string.widget_delay_action;
  // day page
  public static final int panjikaTimeZone = R.string.time_zone;
  /**
   * comingSoon and featureFlagCrossword read separate fields: coming_soon and rc_crossword.
   * panjikaTimeZone, above, reads R.string.time_zone.
   */
  public static final int comingSoon = R.string.coming_soon;
  public static final int featureFlagCrossword = R.string.rc_crossword;
  public static final int jatakNature = R.string.jatak_nature;
  public static final int labelCalculated = R.string.label_calculated;
  public static final int labelCancel = R.string.cancel;
  public static final int labelOk = R.string.ok;
  public static final int labelChandraRashi = R.string.label_chandra_rashi;
  public static final int labelDateSuffix = R.string.local_year_suffix;
  public static final int labelYearSuffix = R.string.other_year_label;
  public static final int labelGregorianDate = R.string.ad_unit_main;
  public static final int labelLunarDate = R.string.ad_unit_calodi;
  public static final int labelOverview = R.string.ad_unit_default;
  /**
   * labelKaran, labelYoga and labelNakshatra read the panchang suffix fields. labelTithi reads
   * label_tithi, which is separate from tithiLabel.
   */
  public static final int labelKaran = R.string.karanSuffix;
  public static final int labelYoga = R.string.yogaSuffix;
  public static final int labelNakshatra = R.string.nakshatraSuffix;
  public static final int labelTithi = R.string.label_tithi;
  public static final int labelNoData = R.string.label_no_data;
  public static final int labelNone = R.string.noneLabel;
  public static final int labelRise = R.string.label_rise;
  public static final int labelSet = R.string.label_set;
  public static final int labelSourceNote = R.string.label_source_note;
  public static final int labelSunriseTime = R.string.label_sunrise_time;
  public static final int labelSunsetTime = R.string.label_sunset_time;
  /**
   * mandatoryNote reads R.string.moon_dependency, so it equals MOON_DEPENDENCY. nativeAdUnitId
   * reads its own field, separate from the ad_unit_ fields above.
   */
  public static final int mandatoryNote = R.string.moon_dependency;
  public static final int nativeAdUnitId = R.string.talmelio_cloud_ad_unit_id;
  public static final int pageRashiDescData = R.string.rc_page_rashi_desc_data;
  public static final int pageRashiDescEnabled = R.string.rc_page_rashi_desc_enabled;
  /**
   * prefAdLastShown and prefAdShownAt read key_last_interstitial, as do adLastShownKey and
   * lastInterstitialTimeKey, so all four names hold one value.
   */
  public static final int prefAdLastShown = R.string.key_last_interstitial;
  public static final int prefAdShownAt = R.string.key_last_interstitial;
  public static final int timeSeparator = R.string.time_separator;
  public static final int titleAlmanac = R.string.title_almanac;
  public static final int titleEclipse = R.string.title_eclipse;
  public static final int titleHint = R.string.title_hint;
  public static final int titleSankranti = R.string.title_sankranti;
  public static final int titleTimeline = R.string.title_timeline;
  public static final int titleTornevel = R.string.title_tornevel;
  public static final int wikiBaseUrl = R.string.wiki_base_url;
  public static final int hijriSuffix = R.string.hijri_suffix;
  // other views
  public static final int APP_TITLE = R.string.app_name;
  /**
   * homeTitle reads R.string.app_name, as do APP_TITLE, app_name and shareDialogTitle.
   */
  public static final int homeTitle = R.string.app_name;
  public static final int englishDigitsPref = R.string.englishDigitsPref;
  public static final int showRegionalTextPref = R.string.showRegionalTextPref;
  /**
   * regionCode reads R.string.app_code, so it equals app_code and every other name that reads the
   * same field.
   */
  public static final int regionCode = R.string.app_code;
}
