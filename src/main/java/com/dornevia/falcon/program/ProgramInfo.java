/*
 * Turns a hearing aid DeviceProgram into display data for one program. fromData sorts the program
 * into a private ProgramType, whose icon, picture and caption resources become the defaults of a
 * ProgramInfo. All the static factories lead into fromData, which calls the private constructor;
 * the constructor reads the active device's locale, the demo flag and the storage from the app
 * singleton, then initialize copies everything into fields. Each getter first fetches the
 * program's ProgramPreferences record from ServiceStorage, so a stored icon, photo or name takes
 * precedence over the type defaults. Labels are resolved against either the app's Resources or
 * Resources localized to a given Locale.
 */
package com.dornevia.falcon.program;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.dornevia.android.util.DrawableStates;
import com.dornevia.dua.R;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.service.hearigaids.DeviceManager;
import com.dornevia.falcon.service.hearigaids.messages.PromptMessage;
import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;
import com.dornevia.falcon.service.hearigaids.pairing.DeviceUtils;
import com.dornevia.falcon.service.storage.ServiceStorage;
import com.dornevia.falcon.service.storage.model.ProgramPreferences;
import com.dornevia.falcon.util.DeviceUtil;
import com.dornevia.falcon.util.ImageStorage;

import java.util.Locale;

/**
 * Instances come only from the static factories, since the only constructor is private. The fields
 * are assigned once, in initialize, and not reassigned afterwards. Stored preferences are read
 * again on every getter call, so results follow later changes to the record.
 */
public class ProgramInfo {
    private static final String TAG = "a";

    /**
     * Indices of zen plus programs
     */
    private static final int[] ZenPlusIndices = {
        PromptMessage.A.getIndex(),
        PromptMessage.B.getIndex(),
        PromptMessage.C.getIndex(),};

    /**
     * Holds the data used to generate a program info instance
     */
    private DeviceProgram data;

    /**
     * Context used to get localized resources
     */
    private Context context;

    /**
     * The locale of the active hearing aid device
     */
    private Locale locale;

    /**
     * Whether the default resources are used instead of the localized ones
     */
    private boolean isEnabled;

    /**
     * Storage interface for program info
     */
    private ServiceStorage storage;

    /**
     * The resource id storing the icon representative of the program
     */
    private int iconResId = R.drawable.ic_program_love;

    /**
     * The resource id storing the picture representative of the program
     */
    private int pictureResId;

    /**
     * The resource id storing the caption representative of the program
     */
    private int textResId;

    /**
     * Takes the locale only when DeviceUtils.isActive accepts the active device; the device is
     * null when there is no device manager. A null locale later makes getLocalizedLabel use the
     * app's own resources. The demo-mode flag is passed as isEnabled, so in demo mode the device
     * locale is ignored for labels.
     */
    private ProgramInfo(DeviceProgram data, ProgramType type) {
        DorneviaApp app = DorneviaApp.getInstance();
        DeviceManager deviceManager = app.getHearingAidService().getHaDeviceService();
        HearingAidDevice device = deviceManager == null ? null : deviceManager.getActiveDevice();
        Locale deviceLocale = DeviceUtils.isActive(device) ? device.getConfig().getLocale() : null;

        initialize(
            app, deviceLocale, data, app.isDemoMode(), app.getStorage(), type.getIconResourceId(), type.getPictureResourceId(),
            type.getTextResourceId());
    }

    /**
     * Copies every argument into its field without checks; the constructor passes the app instance
     * as the Context and the ProgramType's three resource ids as iconId, pictureId and textId.
     */
    private void initialize(
        Context context,
        Locale locale,
        DeviceProgram data,
        boolean isEnabled,
        ServiceStorage storage,
        int iconId,
        int pictureId,
        int textId) {
        this.context = context;
        this.locale = locale;
        this.isEnabled = isEnabled;
        this.data = data;
        this.storage = storage;
        this.iconResId = iconId;
        this.pictureResId = pictureId;
        this.textResId = textId;
    }

    /**
     * Creates a program info object from a SmartSpeak
     *
     * @return the program info
     */
    public static ProgramInfo fromProgram(PromptMessage smartSpeak) {
        // With NO_MESSAGE as the second message, fromData uses its first-match scan over
        // ProgramType by the first message, if the key checks before it don't match. resolveLabel
        // also adds no sub-program suffix in this case.
        return fromProgramWithMessage(smartSpeak, PromptMessage.NO_MESSAGE);
    }

    /**
     * Creates a program info object from a SmartSpeak and append Message
     *
     * @return the program info
     */
    public static ProgramInfo fromProgramWithMessage(PromptMessage smartSpeakA, PromptMessage smartSpeakB) {
        // Sets the program key to 256. fromData checks the key first (isValidProgramKey, then the
        // -100 test), so the key affects the result before either message does.
        return fromProgramWithValue(256, smartSpeakA, smartSpeakB);
    }

    /**
     * Creates a Program info object from input parameters
     */
    public static ProgramInfo fromProgramWithValue(int programKey, PromptMessage smartSpeakA, PromptMessage smartSpeakB) {
        // The new DeviceProgram is given only these three values; everything else, such as the
        // special microphone flag that fromData checks, keeps the DeviceProgram default.
        DeviceProgram data = new DeviceProgram();
        data.setProgramKey(programKey);
        data.setSmartSpeakA(smartSpeakA);
        data.setSmartSpeakB(smartSpeakB);

        return fromData(data);
    }

    /**
     * Creates a program info object from data
     *
     * @return the program info
     */

    public static ProgramInfo fromData(DeviceProgram data) {
        // A null program gives the Unknown type with null data; getProgramCode then returns 0 and
        // resolveLabel returns the Unknown caption straight from resources.
        if (data == null) {
            return new ProgramInfo(null, ProgramType.Unknown);
        }

        // Checks run in a fixed order: a valid program key beats the -100 key, which beats the
        // special microphone flag, and all three beat the message fields.
        if (data.isValidProgramKey()) {
            return new ProgramInfo(data, ProgramType.DEX);
        }

        if (data.getProgramKey() == -100) {
            return new ProgramInfo(data, ProgramType.DirectionalFocus);
        }

        if (data.isSpecialMicOn()) {
            return new ProgramInfo(data, ProgramType.TS3);
        }

        // PromptMessage.from maps the stored index of the first message back to a constant, which
        // both the scan below and findProgramType use.
        PromptMessage smartSpeak = PromptMessage.from(data.getSmartSpeakA());

        // With no second message, the first ProgramType in declaration order that carries the same
        // constant wins. For example, ZEN resolves to Zen rather than a ZenPlus entry, and
        // NO_MESSAGE resolves to Unknown before DEX, TS3 or DirectionalFocus. If nothing matches,
        // control falls through to the checks below.
        if (data.getSmartSpeakB() == PromptMessage.NO_MESSAGE.getIndex()) {
            for (ProgramType type : ProgramType.values()) {
                if (type.getSmartSpeak() == smartSpeak) {
                    return new ProgramInfo(data, type);
                }
            }
        }

        // A ZEN first message with a sub-message selects the Zen variant from the second message;
        // see zenTypeFor.
        if (data.getSmartSpeakA() == PromptMessage.ZEN.getIndex()) {
            return new ProgramInfo(data, zenTypeFor(PromptMessage.from(data.getSmartSpeakB())));
        }

        // Any other combination is classified by the first message alone; the second message then
        // only affects the label.
        return new ProgramInfo(data, findProgramType(smartSpeak));
    }

    /**
     * Scans ProgramType from the last constant to the first, so when several constants share a
     * message the one declared last wins, the opposite of the forward scan in fromData. A type
     * also matches when its message has the same index as the argument, even if the constants
     * differ. If nothing matches, the result is Unknown.
     */
    private static ProgramType findProgramType(PromptMessage smartSpeak) {
        for (int i = ProgramType.values().length - 1; i >= 0; i--) {
            ProgramType type = ProgramType.values()[i];
            if (type.getSmartSpeak() == smartSpeak || type.getSmartSpeak().getIndex() == smartSpeak.getIndex()) {
                return type;
            }
        }
        return ProgramType.Unknown;
    }

    /**
     * Only the three constants listed in ZenPlusIndices map to a numbered ZenPlus type. Every
     * other second message, NO_MESSAGE included, gives plain Zen, so this mapping covers the same
     * three cases that isZenPlus checks.
     */
    private static ProgramType zenTypeFor(PromptMessage smartSpeak) {
        switch (smartSpeak) {
            case A:
                return ProgramType.ZenPlus1;
            case B:
                return ProgramType.ZenPlus2;
            case C:
                return ProgramType.ZenPlus3;
            default:
                return ProgramType.Zen;
        }
    }

    /**
     * Looks up the preferences by program data on every call; this object keeps no copy of the
     * record.
     */
    private ProgramPreferences getRecord() {
        return storage.getRecord(data);
    }

    /**
     * An icon resource stored in the record takes precedence over the ProgramType default.
     */
    public int getIconResId() {
        ProgramPreferences record = getRecord();
        if (record.hasIconResource()) {
            return record.getIconResource();
        } else {
            return iconResId;
        }
    }

    /**
     * Returns whatever the record's getIconResourceIdentifier gives; this is separate from the
     * user name that resolveLabel reads through record.getName().
     */
    public String getName() {
        return getRecord().getIconResourceIdentifier();
    }

    /**
     * Packs three numbers into one int as key × 1,000,000 + first message × 1,000 + second
     * message. For example, key 256, first 3 and second 12 give 256,003,012. The parts can be told
     * apart only while each message index is between 0 and 999; a null program gives 0.
     */
    public int getProgramCode() {
        boolean invalid_programKey = data == null;
        int b = (invalid_programKey ? 0 : data.getProgramKey()) * 1000000;
        int c = (invalid_programKey ? 0 : data.getSmartSpeakA()) * 1000;
        int d = (invalid_programKey ? 0 : data.getSmartSpeakB());

        return b + c + d;
    }

    /**
     * Retrieves the user-set photo for the program, if nonexistent, uses a default image
     *
     * @return The uri path to the photo
     */
    public String getLabel(Context context) {
        // The stored photo is used only when its URI is set and ImageStorage still finds the file;
        // if the file is deleted, the type's default picture is used instead.
        ProgramPreferences record = getRecord();
        String path;
        if (record.getPhotoUri() != null && ImageStorage.fileExists(record.getPhotoUri())) {
            path = record.getPhotoUri();
        } else {
            // Uses the context passed in, not the stored one, to build a resource URI string for
            // the ProgramType's picture.
            path = ImageStorage.getResourceUri(context, pictureResId).toString();
        }
        return path;
    }

    /**
     * Retrieves the program name stored in the resources based on its language
     *
     * @return the program name string
     */
    public String getLocalizedLabel() {
        // Uses the device locale captured at construction, unless demo mode was on or no active
        // device supplied a locale; then the app's own resources are used.
        return resolveLabel(resolveResources(context, isEnabled, locale));
    }

    /**
     * Retrieves the default program name
     *
     * @return the default program name string
     */
    public String getDefaultLabel() {
        // Passing false with a null locale always leads to context.getResources(), the app's
        // current configuration.
        return resolveLabel(resolveResources(context, false, null));
    }

    /**
     * Retrieves the program name in a specified locale
     *
     * @return the specified locale string
     */
    public String getLabelFor(@NonNull Locale locale) {
        // A non-null locale with the flag false always builds localized Resources through
        // DeviceUtil, whatever the demo mode.
        return resolveLabel(resolveResources(context, false, locale));
    }

    /**
     * Resolves the program name string associated with this program
     *
     * @param resources the resources used to resolve the name
     * @return the program name
     */
    private String resolveLabel(@NonNull Resources resources) {
        // Without program data no record is read, so the caption is always the type's text
        // resource.
        if (data == null) {
            return resources.getString(textResId);
        }
        ProgramPreferences record = getRecord();
        // A name the user stored in the record replaces every generated caption.
        if (record.getName() != null) {
            return record.getName();
        }

        // Both operands of | are always evaluated; isZenPlus checks data for null itself. Zen Plus
        // programs get the bare caption, which for them is already a per-variant text such as
        // programname_zena.
        boolean subProgramExists = data.getSmartSpeakB() != PromptMessage.NO_MESSAGE.getIndex();
        if (!subProgramExists | isZenPlus()) {
            return resources.getString(textResId);
        } else {
            String subProgramString = String.valueOf(data.getSmartSpeakB());

            // Custom programs add the raw second-message index as digits, so index 4 gives the
            // caption, a space and 4.
            if(data.isCustomProgram()){
                return resources.getString(textResId) + " " + subProgramString;
            }else {
                // Other programs add the caption of a ProgramInfo built for the second message,
                // read from the same Resources so both parts are in one language.
                subProgramString = resources.getString(getTextResId());
            }

            return resources.getString(textResId) + " " + subProgramString;
        }
    }

    /**
     * Gets the text resource for this program's sub-program
     *
     * @return the text resource id
     */
    @StringRes
    private int getTextResId() {
        // Builds a second ProgramInfo through fromProgram, and so through the private constructor
        // and the app singleton, only to read its textResId. In it the sub-message becomes the
        // first message, with key 256 and no second message.
        return fromProgram(PromptMessage.from(data.getSmartSpeakB())).textResId;
    }

    /**
     * Checks if a program is a zen plus program
     *
     * @return whether it is a zen plus program
     */
    private boolean isZenPlus() {
        // True only for a ZEN first message whose second message is A, B or C from ZenPlusIndices;
        // these are the same cases that zenTypeFor maps to ZenPlus1 to ZenPlus3.
        return (data != null) && data.getSmartSpeakA() == PromptMessage.ZEN.getIndex() && DrawableStates.contains(ZenPlusIndices, data.getSmartSpeakB());
    }

    /**
     * Extracts a resource given a locale
     *
     * @return the appropriate resource
     */
    private Resources resolveResources(@NonNull Context context, boolean isLocalized, @Nullable Locale locale) {
        // A true isLocalized, or a null locale, selects the unlocalized app resources; only
        // otherwise does DeviceUtil create resources for the locale.
        return (isLocalized || locale == null) ? context.getResources() : DeviceUtil.createLocalizedResources(context, locale);
    }

    /**
     * Each constant links a PromptMessage to an icon, a picture and a caption resource.
     * Declaration order matters: fromData's forward scan takes the first match and findProgramType
     * takes the last. This affects messages shared by several constants, such as NO_MESSAGE
     * (Unknown, DEX, TS3, DirectionalFocus) and ZEN (Zen and the three ZenPlus entries). Adding or
     * reordering constants can change which type a program resolves to.
     */
    private enum ProgramType {
        //@formatter:off
                Universal       (PromptMessage.UNIVERSAL,       R.drawable.ic_program_universal,      R.drawable.program_universal,       R.string.programname_universal),
                Quiet           (PromptMessage.QUIET,           R.drawable.ic_program_quiet,          R.drawable.program_quiet,           R.string.programname_quiet),
                Party           (PromptMessage.PARTY,           R.drawable.ic_program_party,          R.drawable.program_party,           R.string.programname_party),
                Urban           (PromptMessage.URBAN,           R.drawable.ic_program_urban,          R.drawable.program_urban,           R.string.programname_urban),
                Transport       (PromptMessage.TRANSPORT,       R.drawable.ic_program_transport,      R.drawable.program_transport,       R.string.programname_transport),
                Music           (PromptMessage.MUSIC,           R.drawable.ic_program_music,          R.drawable.program_music,           R.string.programname_music),
                Phone           (PromptMessage.PHONE,           R.drawable.ic_program_phone,          R.drawable.program_phone,           R.string.programname_phone),
                Zen             (PromptMessage.ZEN,             R.drawable.ic_program_zen,            R.drawable.program_zen,             R.string.programname_relaxtone),
                Telecoil        (PromptMessage.TELECOIL,        R.drawable.ic_program_telecoil,       R.drawable.program_t,               R.string.programname_t),
                MicrophoneAndTelecoil
                                (PromptMessage.MT,              R.drawable.ic_program_m_telecoil,     R.drawable.program_mt,              R.string.programname_mt),
                LeftFocus       (PromptMessage.LEFT,            R.drawable.ic_program_directional_focus,      R.drawable.program_directional,     R.string.programname_left),
                RightFocus      (PromptMessage.RIGHT,           R.drawable.ic_program_directional_focus,      R.drawable.program_directional,     R.string.programname_right),
                Favorite        (PromptMessage.FAVORITE,        R.drawable.ic_program_favorite,       R.drawable.program_favorite,        R.string.programname_favorite),
                Impact          (PromptMessage.IMPACT,          R.drawable.ic_program_impact,         R.drawable.program_impact,          R.string.programname_impact),
                Social          (PromptMessage.SOCIAL,          R.drawable.ic_program_social,         R.drawable.program_social,          R.string.programname_social),
                Normal          (PromptMessage.NORMAL,          R.drawable.ic_program_normal,         R.drawable.program_normal,          R.string.programname_normal),
                Master          (PromptMessage.MASTER,          R.drawable.ic_program_master,         R.drawable.program_master,          R.string.programname_master),
                Speech          (PromptMessage.SPEECH,          R.drawable.ic_program_speech,         R.drawable.program_speech,          R.string.programname_speech),
                Outdoor         (PromptMessage.OUTDOOR,         R.drawable.ic_program_outdoor,        R.drawable.program_outdoor,         R.string.programname_outdoor),
                Nature          (PromptMessage.NATURE,          R.drawable.ic_program_nature,         R.drawable.program_nature,          R.string.programname_nature),
                Calm            (PromptMessage.CALM,            R.drawable.ic_program_calm,           R.drawable.program_calm,            R.string.programname_calm),
                Relaxation      (PromptMessage.RELAXATION,      R.drawable.ic_program_relaxation,     R.drawable.program_relaxation,      R.string.programname_relaxation),
                Comfort         (PromptMessage.COMFORT,         R.drawable.ic_program_comfort,        R.drawable.program_comfort,         R.string.programname_comfort),
                Work            (PromptMessage.WORK,            R.drawable.ic_program_work,           R.drawable.program_work,            R.string.programname_work),
                Classroom       (PromptMessage.CLASSROOM,       R.drawable.ic_program_classroom,      R.drawable.program_classroom,       R.string.programname_classroom),
                Restaurant      (PromptMessage.RESTAURANT,      R.drawable.ic_program_restaurant,     R.drawable.program_restaurant,      R.string.programname_restaurant),
                Cafeteria       (PromptMessage.CAFETERIA,       R.drawable.ic_program_cafeteria,      R.drawable.program_cafe,            R.string.programname_cafeteria),
                Sport           (PromptMessage.SPORT,           R.drawable.ic_program_sport,          R.drawable.program_sport,           R.string.programname_sport),
                TV              (PromptMessage.TV,              R.drawable.ic_program_tv,             R.drawable.program_tv,              R.string.programname_tv),
                Noise           (PromptMessage.NOISE,           R.drawable.ic_program_noise,          R.drawable.program_noise,           R.string.programname_noise),
                Crowd           (PromptMessage.CROWD,           R.drawable.ic_program_crowd,          R.drawable.program_crowd,           R.string.programname_crowd),
                Concert         (PromptMessage.CONCERT,         R.drawable.ic_program_concert,        R.drawable.program_concert,         R.string.programname_concert),
                Traffic         (PromptMessage.TRAFFIC,         R.drawable.ic_program_traffic,        R.drawable.program_traffic,         R.string.programname_traffic),
                Front           (PromptMessage.FRONT,           R.drawable.ic_program_front_focus,            R.drawable.program_directional,     R.string.programname_frontfocus),
                Back            (PromptMessage.BACK,            R.drawable.ic_program_back_focus,             R.drawable.program_directional,     R.string.programname_reversefocus),
                One             (PromptMessage.ONE,             R.drawable.ic_program_1,              R.drawable.program_1,               R.string.programname_number1),
                Two             (PromptMessage.TWO,             R.drawable.ic_program_2,              R.drawable.program_2,               R.string.programname_number2),
                Three           (PromptMessage.THREE,           R.drawable.ic_program_3,              R.drawable.program_3,               R.string.programname_number3),
                Four            (PromptMessage.FOUR,            R.drawable.ic_program_4,              R.drawable.program_4,               R.string.programname_number4),
                Five            (PromptMessage.FIVE,            R.drawable.ic_program_5,              R.drawable.program_5,               R.string.programname_number5),
                Unknown         (PromptMessage.NO_MESSAGE,      R.drawable.ic_program_universal,      R.drawable.program_universal,       R.string.programname_unknown),
                /**
                 * Off has 0 for all three resources, so this type provides no icon, picture or
                 * caption resource of its own.
                 */
                Off             (PromptMessage.OFF,             0,                                    0,                                  0),
                /**
                 * fromData returns DEX, TS3 and DirectionalFocus directly from its key and
                 * microphone checks. By message they can never win the forward scan, because
                 * Unknown is declared before them.
                 */
                DEX             (PromptMessage.NO_MESSAGE,      R.drawable.ic_program_dex,            R.drawable.program_dex,             R.string.programname_wlinkstream),
                TS3             (PromptMessage.NO_MESSAGE,      R.drawable.ic_program_ts3,            R.drawable.program_ts3,             R.string.programname_tsthree),
                /**
                 * These share the ZEN message with Zen; fromData chooses among them in zenTypeFor,
                 * and they differ from Zen in picture and caption.
                 */
                ZenPlus1        (PromptMessage.ZEN,             R.drawable.ic_program_zenplus,        R.drawable.program_zen1,            R.string.programname_zena),
                ZenPlus2        (PromptMessage.ZEN,             R.drawable.ic_program_zenplus,        R.drawable.program_zen2,            R.string.programname_zenb),
                ZenPlus3        (PromptMessage.ZEN,             R.drawable.ic_program_zenplus,        R.drawable.program_zen3,            R.string.programname_zenc),

                /**
                 * The picture id is 0, so this type has no default picture resource.
                 */
                DirectionalFocus(PromptMessage.NO_MESSAGE,      R.drawable.ic_program_directional_focus,     0,                                  R.string.freefocus),
                ;
        //@formatter:on

        final PromptMessage mSmartSpeak;

        final int mIconResourceId;
        final int mPictureResourceId;
        final int mTextResourceId;

        /**
         * Stores the four values unchanged; ProgramInfo's constructor copies the last three into
         * its own fields.
         */
        ProgramType(PromptMessage smartSpeak, int iconResId, int imgResId, int textResId) {
            mSmartSpeak = smartSpeak;
            mIconResourceId = iconResId;
            mPictureResourceId = imgResId;
            mTextResourceId = textResId;
        }

        PromptMessage getSmartSpeak() {
            return mSmartSpeak;
        }

        int getIconResourceId() {
            return mIconResourceId;
        }

        int getPictureResourceId() {
            return mPictureResourceId;
        }

        int getTextResourceId() {
            return mTextResourceId;
        }
    }
}
