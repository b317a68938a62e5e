/*
 * Builds analytics events, each an id plus optional string parameters and numeric values, and
 * hands them to BaseAnalyticsEvent. Callers get an event from a static factory and then call
 * send(), which passes it to the application's crash reporter. Many factories take their values
 * from hearing aid programs and devices through shared private helpers: programName,
 * programIconId, mixerState, programMode, volumeLevels and localizedString, which turns a resource
 * key into English text. Several of these helpers, and send() itself, call
 * DorneviaApp.getInstance(), so the application singleton must be initialised before they run.
 * reportProgramCounts combines several factories and sends their events one after another.
 */
package com.dornevia.falcon.analytics;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dornevia.android.analytics.base.BaseAnalyticsEvent;
import com.dornevia.android.gptoolbox.IpSavedState;
import com.dornevia.dua.R;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.controls.dialogs.directionalfocus.DirectionalFocusLeafs;
import com.dornevia.falcon.controls.programselector.ProgramSelectorAdapter;
import com.dornevia.falcon.feature.Screen;
import com.dornevia.falcon.program.ProgramInfo;
import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;
import com.dornevia.falcon.service.hearigaids.HaDeviceService;
import com.dornevia.falcon.service.hearigaids.HearingAidProgram;
import com.dornevia.falcon.service.hearigaids.messages.PromptMessage;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.service.hearigaids.mixer.SoundMixerCalculator;
import com.dornevia.falcon.service.hearigaids.model.DeviceData;
import com.dornevia.falcon.service.hearigaids.model.FirmwareVersion;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;
import com.dornevia.falcon.service.hearigaids.pairing.Converter;
import com.dornevia.falcon.service.hearigaids.pairing.DeviceMerger;
import com.dornevia.falcon.service.storage.ServiceStorage;
import com.dornevia.falcon.service.storage.model.IpTag;
import com.dornevia.falcon.service.ts3box.UpdateErrorType;
import com.dornevia.falcon.util.AndroidExtensionsKt2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Instances are made only through the private constructors, so every event comes from one of the
 * static factories below; the event id and maps are fixed at construction.
 */
public class AnalyticsEvent extends BaseAnalyticsEvent {
    private static final String TAG = "b";

    /**
     * Event with an id only, used by factories that report no parameters.
     */
    private AnalyticsEvent(final String analyticsId) {
        super(analyticsId);
    }

    /**
     * Either map may be null; factories pass null for the one they don't fill, most often the
     * numbers map.
     */
    private AnalyticsEvent(final String analyticsId, final Map<String, String> params, final Map<String, Double> numbers) {
        super(analyticsId, params, numbers);
    }

    /**
     * Delegates to ppSkip, so this is a create_pp_skip event with page_skipped set to "name".
     */
    public static AnalyticsEvent nameEvent() {
        return ppSkip("name");
    }

    public static AnalyticsEvent ppSkip(final @NonNull String string){
        Map<String, String> params = new HashMap<>(1);
        params.put("page_skipped", string);
        return new AnalyticsEvent("create_pp_skip", params, null);
    }

    /**
     * The pages value is passed through unchanged, so any joining or formatting is up to the
     * caller.
     */
    public static AnalyticsEvent ppIconPagesSeen(final String string){
        Map<String, String> params = new HashMap<>(1);
        params.put("pages", string);
        return new AnalyticsEvent("create_pp_icon_pages_seen", params, null);
    }

    /**
     * Only available programs get a type. An available program whose key is listed gets its label,
     * e.g. key 21 gives "phone". An available program with any other key falls out of the switch
     * and gets "dex". An unavailable program gets an empty string. enteredDex reports this value
     * as dexmode.
     */
    public static String programType(final HearingAidProgram program) {
        if (program.isAvailable()) {
            switch (program.getProgramKey()) {
                case 19:
                    return "line_in_music";
                case 21:
                    return "phone";
                case 27:
                    return "line_in_speech";
                case 31:
                    return "fm";
                case 25:
                    return "tv_mono";
                case 23:
                    return "tv_stereo";
                case 29:
                    return "tele";
            }
        } else {
            return "";
        }

        return "dex";
    }

    /**
     * Uses the storage of the application singleton, so this needs DorneviaApp to be initialised.
     */
    public static String programIconName(final DeviceProgram program) {
        return programIconId(DorneviaApp.getInstance().getStorage(), program);
    }


    /**
     * Resolves the program's icon through ProgramInfo.fromData and maps the drawable id to a fixed
     * analytics label, so the label does not depend on resource names. Both zen icons report
     * "Zen". An icon not listed gives "unknown program", which personalProgramParams checks for so
     * it can leave program_icon out.
     */
    public static String programIconId(final ServiceStorage storage, final DeviceProgram program) {
        final int iconResId = ProgramInfo.fromData(program).getIconResId();

        switch (iconResId) {
            case R.drawable.ic_program_1:
                return "1";
            case R.drawable.ic_program_2:
                return "2";
            case R.drawable.ic_program_3:
                return "3";
            case R.drawable.ic_program_4:
                return "4";
            case R.drawable.ic_program_5:
                return "5";
            case R.drawable.ic_program_6:
                return "6";
            case R.drawable.ic_program_7:
                return "7";
            case R.drawable.ic_program_8:
                return "8";
            case R.drawable.ic_program_9:
                return "9";
            case R.drawable.ic_program_american:
                return "22_american";
            case R.drawable.ic_program_baseball:
                return "24_baseball";
            case R.drawable.ic_program_basketball:
                return "23_basketball";
            case R.drawable.ic_program_beach:
                return "21_beach";
            case R.drawable.ic_program_bike:
                return "18_bike";
            case R.drawable.ic_program_book:
                return "8_book";
            case R.drawable.ic_program_bus:
                return "17_bus";
            case R.drawable.ic_program_cafeteria:
                return "Cafeteria";
            case R.drawable.ic_program_calm:
                return "Calm";
            case R.drawable.ic_program_chess:
                return "25_chess";
            case R.drawable.ic_program_classroom:
                return "Classroom";
            case R.drawable.ic_program_comfort:
                return "Comfort";
            case R.drawable.ic_program_concert:
                return "Concert";
            case R.drawable.ic_program_conversation:
                return "Conversation";
            case R.drawable.ic_program_crowd:
                return "Crowd";
            case R.drawable.ic_program_dex:
                return "Dex";
            case R.drawable.ic_program_dinner:
                return "7_dinner";
            case R.drawable.ic_program_family:
                return "11_family";
            case R.drawable.ic_program_favorite:
                return "Favorite";
            case R.drawable.ic_program_globe:
                return "2_globe";
            case R.drawable.ic_program_golf:
                return "26_golf";
            case R.drawable.ic_program_home:
                return "4_home";
            case R.drawable.ic_program_impact:
                return "Impact";
            case R.drawable.ic_program_jazz:
                return "15_jazz";
            case R.drawable.ic_program_kids:
                return "10_kids";
            case R.drawable.ic_program_love:
                return "1_love";
            case R.drawable.ic_program_m_telecoil:
                return "MT";
            case R.drawable.ic_program_master:
                return "Master";
            case R.drawable.ic_program_metro:
                return "16_metro";
            case R.drawable.ic_program_music:
                return "Music";
            case R.drawable.ic_program_nature:
                return "Nature";
            case R.drawable.ic_program_noise:
                return "Noise";
            case R.drawable.ic_program_normal:
                return "Normal";
            case R.drawable.ic_program_outdoor:
                return "Outdoor";
            case R.drawable.ic_program_party:
                return "Party";
            case R.drawable.ic_program_phone:
                return "Phone";
            case R.drawable.ic_program_playground:
                return "12_playground";
            case R.drawable.ic_program_popcorn:
                return "9_popcorn";
            case R.drawable.ic_program_pp_music:
                return "6_pp_music";
            case R.drawable.ic_program_pp_tv:
                return "14_pp_tv";
            case R.drawable.ic_program_ps4:
                return "27_ps4";
            case R.drawable.ic_program_quiet:
                return "Quiet";
            case R.drawable.ic_program_relaxation:
                return "Relaxation";
            case R.drawable.ic_program_restaurant:
                return "Restaurant";
            case R.drawable.ic_program_social:
                return "Social";
            case R.drawable.ic_program_speech:
                return "Speech";
            case R.drawable.ic_program_sport:
                return "Sport";
            case R.drawable.ic_program_star:
                return "3_star";
            case R.drawable.ic_program_sun:
                return "19_sunny";
            case R.drawable.ic_program_tea:
                return "13_tea";
            case R.drawable.ic_program_telecoil:
                return "Telecoil";
            case R.drawable.ic_program_traffic:
                return "Traffic";
            case R.drawable.ic_program_transport:
                return "Transport";
            case R.drawable.ic_program_tree:
                return "5_tree";
            case R.drawable.ic_program_ts3:
                return "TV PLAY";
            case R.drawable.ic_program_tv:
                return "Tv";
            case R.drawable.ic_program_umbrella:
                return "20_umbrella";
            case R.drawable.ic_program_universal:
                return "Universal";
            case R.drawable.ic_program_urban:
                return "Urban";
            case R.drawable.ic_program_work:
                return "Work";
            case R.drawable.ic_program_zen:
            case R.drawable.ic_program_zenplus:
                return "Zen";
        }

        //no matching icon
        return "unknown program";
    }

    /**
     * Looks the program up through HaDeviceService.getVolumeLevel using the program's location,
     * then takes the ProgramInfo label for Locale.US, so the reported name does not change with
     * the device language.
     */
    @NonNull
    private static String localizedProgramName(final DorneviaApp dorneviaApp, final DeviceProgram program) {
        return ProgramInfo.fromData(dorneviaApp.getHearingAidService().getHaDeviceService().getVolumeLevel(program.getLocation())).getLabelFor(Locale.US);
    }

    /**
     * Same as localizedProgramName, except that the lookup uses the program key instead of the
     * location; programName picks which of the two applies.
     */
    @NonNull
    private static String localizedProgramNameById(final DorneviaApp dorneviaApp, final DeviceProgram program) {
        return ProgramInfo.fromData(dorneviaApp.getHearingAidService().getHaDeviceService().getVolumeLevel(program.getProgramKey())).getLabelFor(Locale.US);
    }

    // device/application information events
    public static AnalyticsEvent appOpened() {
        return new AnalyticsEvent("app_opened");
    }

    /**
     * The duration goes in the numbers map as a Double rather than as a string parameter; a long
     * above 2^53 loses precision in the conversion.
     */
    public static AnalyticsEvent activeApp(long time) {
        final Map<String, Double> numbers = new HashMap<>(1);
        numbers.put("time", Long.valueOf(time).doubleValue());
        return new AnalyticsEvent("active_app", null, numbers);
    }

    public static AnalyticsEvent inactiveApp(long time) {
        final Map<String, Double> numbers = new HashMap<>(1);
        numbers.put("time", Long.valueOf(time).doubleValue());
        return new AnalyticsEvent("inactive_app", null, numbers);
    }

    /**
     * Upper-casing with Locale.ENGLISH keeps locale-specific case rules, such as the Turkish
     * dotted and dotless i, from changing the model number.
     */
    public static AnalyticsEvent haConnected(final HearingAidDevice hearingAid) {
        final Map<String, String> params = new HashMap<>(1);
        params.put("fw_version", hearingAid.getFirmwareVersion().formatVersion(true));
        params.put("model_number", hearingAid.getDeviceModelNumber().toUpperCase(Locale.ENGLISH));
        return new AnalyticsEvent("ha_connected", params, null);
    }

    public static AnalyticsEvent pageChange(final String fromName, final String toName) {
        final Map<String, String> params = new HashMap<>();
        params.put("from", fromName);
        params.put("to", toName);
        return new AnalyticsEvent("page_change", params, null);
    }

    // help events
    public static AnalyticsEvent helpUsed(final Screen source, final String mode) {
        return helpUsedEvent(source.getScreenName(), mode);
    }

    public static AnalyticsEvent helpUsedOnScreen(final Screen source) {
        return helpUsedEvent(source.getScreenName(), null);
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so in either case the event carries only the
     * screen parameter.
     */
    private static AnalyticsEvent helpUsedEvent(final String screenName, @Nullable final String mode) {
        final Map<String, String> params = new HashMap<>(1);
        params.put("screen", screenName);
        if (!TextUtils.isEmpty(mode)) {
            params.put("mode", mode);
        }
        return new AnalyticsEvent("help_used", params, null);
    }


    // programs
    public static AnalyticsEvent personalProgramCreated(final HearingAidDevice hearingAid, final HearingAidProgram program, final IpTag tag,
                                                        @Nullable final IpSavedState state, final String savedFrom) {
        return new AnalyticsEvent("personal_program_create", personalProgramParams(hearingAid, program, tag, state, savedFrom), null);
    }

    /**
     * Same parameters as personalProgramCreated but with the personal_program_update id; the state
     * and savedFrom arguments are given in swapped order compared with that method.
     */
    public static AnalyticsEvent personalProgramUpdated(final HearingAidDevice hearingAid, final HearingAidProgram program, final IpTag tag,
                                                        final String savedFrom, @Nullable final IpSavedState state) {
        return new AnalyticsEvent("personal_program_update", personalProgramParams(hearingAid, program, tag, state, savedFrom), null);
    }

    /**
     * Collects the parameters shared by the create and update events: the program name, the icon
     * if it is known, sound sense steps, the three fine-tuning bands, the mixer state for muted
     * programs, tagging, and where the program was saved from.
     */
    private static Map<String, String> personalProgramParams(final HearingAidDevice hearingAid, final HearingAidProgram program,
                                                             final IpTag tag, @Nullable IpSavedState state, final String savedFrom) {
        final Map<String, String> params = new HashMap<>();
        params.put("program", programName(program));

        // programIconName reads storage from the app singleton, so DorneviaApp must be initialised
        // here.
        String iconName = programIconName(program);
        if (!"unknown program".equals(iconName)) {
            params.put("program_icon", iconName);
        }

        // A null state counts as zero iterations and zero progress; progress is rounded to the
        // nearest whole number, e.g. 42.6 becomes 43.
        final int iter = state == null ? 0 : state.getIterations();
        final long progress = state == null ? 0 : Math.round(state.getProgress());
        //zero when there is no sound sense state
        params.put("sound_sense_steps", String.valueOf(iter));
        // The band values come from the hearing aid's current data, not from the program passed
        // in.
        final DeviceData data = hearingAid.getData();
        params.put("low", String.valueOf(data.getFinetuningLow()));
        params.put("mid", String.valueOf(data.getFinetuningMid()));
        params.put("high", String.valueOf(data.getFinetuningHigh()));
        // The mixer state is reported only for muted programs; the level comes from
        // SoundMixerCalculator on the whole hearing aid and is then classified by mixerState.
        if (program.isMuted()) {
            final int mixerLevel = new SoundMixerCalculator(hearingAid).toLevel();
            params.put("sound_mixer", mixerState(program, mixerLevel));
        }

        final DorneviaApp dorneviaApp = DorneviaApp.getInstance();
        // Both tags are resolved even when they will not be reported; a missing resource gives an
        // empty string rather than an exception.
        final String tagEnv = localizedString(dorneviaApp, tag.environment);
        final String tagAction = localizedString(dorneviaApp, tag.action);

        //only if used IP, add tagging
        if (iter != 0) {
            // A state that exists but has zero iterations is handled like a null state: progress
            // and tagging are left out, though sound_sense_steps is still sent as "0".
            params.put("sound_sense_progress", String.valueOf(progress));
            // removePrefix strips a single leading "#" if there is one and otherwise leaves the
            // text unchanged.
            params.put("tagging_environment", kotlin.text.StringsKt.removePrefix(tagEnv, "#"));
            params.put("tagging_action", kotlin.text.StringsKt.removePrefix(tagAction, "#"));
        }
        params.put("personal_program_saved_from", savedFrom);
        return params;
    }

    /**
     * The event id depends on whether the program is custom. Only custom programs get
     * has_sound_sense. Tagging and step details are added only when a state exists, regardless of
     * its iteration count, unlike personalProgramParams, which tests iterations.
     */
    public static AnalyticsEvent programUsed(final DeviceProgram program, final IpTag tag, @Nullable IpSavedState state) {

        final DorneviaApp dorneviaApp = DorneviaApp.getInstance();
        final Map<String, String> params = new HashMap<>();
        final String name = program.isCustomProgram() ? "personal_program_used" : "non_personal_program_used";
        params.put("program", programName(program));

        if (program.isCustomProgram()) {
            boolean hasIP = state != null;
            params.put("has_sound_sense", String.valueOf(hasIP));

            if (hasIP) {
                final String ambient = localizedString(dorneviaApp, tag.environment);
                final String action = localizedString(dorneviaApp, tag.action);

                params.put("tagging_environment", kotlin.text.StringsKt.removePrefix(ambient, "#"));
                params.put("tagging_action", kotlin.text.StringsKt.removePrefix(action, "#"));

                // state is not null here because hasIP was checked above.
                params.put("sound_sense_steps", String.valueOf(state.getIterations()));
                params.put("sound_sense_progress", String.valueOf(Math.round(state.getProgress())));
            }
        }

        return new AnalyticsEvent(name, params, null);
    }

    /**
     * Reports whatever count it is given; reportProgramCounts sends this with the total program
     * list size each time it runs.
     */
    public static AnalyticsEvent maxProgramsReached(final int programCount) {
        Map<String, String> params = new HashMap<>(1);
        params.put("count", String.valueOf(programCount));
        return new AnalyticsEvent("max_number_programs", params, null);
    }

    /**
     * Unlike programName, this always looks the name up by program key, so neither the
     * focus-program naming nor the location lookup is applied. program_icon is added even when it
     * is "unknown program".
     */
    public static AnalyticsEvent programNameChanged(final DeviceProgram program) {
        final Map<String, String> params = new HashMap<>();
        String icon = programIconName(program);
        params.put("program_icon", icon);

        final DorneviaApp app = DorneviaApp.getInstance();
        final String name = localizedProgramNameById(app, program);
        params.put("program", name);
        return new AnalyticsEvent("personal_program_name_change", params, null);
    }

    public static AnalyticsEvent programImageChanged(final DeviceProgram program, final String imageSource) {
        final Map<String, String> params = new HashMap<>();
        // The id differs for custom and other programs, while the parameters stay the same.
        final String name = program.isCustomProgram() ? "personal_program_image_change" : "non_personal_program_image_change";
        params.put("program", programName(program));
        params.put("image_source", imageSource);
        return new AnalyticsEvent(name, params, null);
    }

    // battery status
    public static AnalyticsEvent batteryStatusShown() {
        return new AnalyticsEvent("show_battery_status");
    }

    public static AnalyticsEvent batteryStatusLowOrCritical() {
        return new AnalyticsEvent("battery_status_low_or_critical");
    }

    // right-left indicator
    public static AnalyticsEvent rlExitScreen(final DeviceProgram program, final int rightLevel, final int leftLevel) {
        final Map<String, String> params = new HashMap<>();
        params.put("program", programName(program));
        params.put("right_level", String.valueOf(rightLevel + 1));
        params.put("left_level", String.valueOf(leftLevel + 1));
        return new AnalyticsEvent("rl_exit_screen", params, null);
    }

    // eq events
    public static AnalyticsEvent eqPresetUsed(final String name, @NonNull final HearingAidProgram program) {
        Map<String, String> params = new HashMap<>(1);
        // programMode reports "ts3", "dex" or "normal" for the program.
        params.put("mode", programMode(program));
        params.put("preset", name);
        return new AnalyticsEvent("eq_preset_used", params, null);
    }

    /**
     * finetune must hold at least three entries, read as low, mid and high from indices 0, 1 and
     * 2; a shorter array throws ArrayIndexOutOfBoundsException.
     */
    public static AnalyticsEvent eqExitScreenBands(final int[] finetune, @NonNull final HearingAidProgram program) {
        final Map<String, String> params = new HashMap<>();
        params.put("mode", programMode(program));
        params.put("low", String.valueOf(finetune[0]));
        params.put("mid", String.valueOf(finetune[1]));
        params.put("high", String.valueOf(finetune[2]));
        return new AnalyticsEvent("eq_exit_screen_bands", params, null);
    }

    // mixer events
    public static AnalyticsEvent mixerInvitation(@NonNull final String answer) {
        final Map<String, String> params = new HashMap<>();
        params.put("action", answer);
        return new AnalyticsEvent("mixer_invitation", params, null);
    }

    /**
     * The level is classified by mixerState against 50, together with the program's prompt and
     * availability.
     */
    public static AnalyticsEvent mixerExitScreenMixer(@NonNull final HearingAidProgram program, final int level) {
        final Map<String, String> params = new HashMap<>();
        params.put("program", programName(program));
        params.put("mixer_state", mixerState(program, level));
        return new AnalyticsEvent("mixer_exit_screen_mixer", params, null);
    }

    /**
     * 50 is the dividing point. Below it is "more_surroundings" and exactly 50 is "equal". Above
     * it, the program's smartSpeakA prompt decides: ZEN gives "more_zen", MT gives
     * "more_telecoil", and any other prompt gives "more_stream" for an available program and
     * "equal" otherwise. For example, level 70 with an unavailable program and no ZEN or MT prompt
     * reports "equal".
     */
    private static String mixerState(@NonNull final HearingAidProgram program, final int level) {
        String mixerState;

        if (level < 50) {
            mixerState = "more_surroundings";
        } else if (level > 50) {
            final PromptMessage promptMessage = PromptMessage.from(program.getSmartSpeakA());

            if (promptMessage == PromptMessage.ZEN) {
                mixerState = "more_zen";
            } else if (promptMessage == PromptMessage.MT) {
                mixerState = "more_telecoil";
            } else {
                mixerState = program.isAvailable() ? "more_stream" : "equal";
            }
        } else {
            mixerState = "equal";
        }
        return mixerState;
    }

    /**
     * Uses the same per-side volume parameters as volumeChanged, under a different event id.
     */
    public static AnalyticsEvent mixerExitScreenVolume(final Collection<HearingAidDevice> hearingAids) {
        return new AnalyticsEvent("mixer_exit_screen_volume", volumeLevels(hearingAids), null);
    }

    // GeoTagging
    public static AnalyticsEvent geoTaggingUsed(@NonNull final DeviceProgram program) {
        // Custom and other programs are reported under separate ids.
        final String name = program.isCustomProgram() ? "personal_program_used_geotagging" : "non_personal_program_used_geotagging";
        final Map<String, String> params = new HashMap<>(1);
        params.put("program", programName(program));
        return new AnalyticsEvent(name, params, null);
    }

    public static AnalyticsEvent programGeoTagging(@NonNull final DeviceProgram program) {
        // Unlike geoTaggingUsed, the id for non-custom programs has no "non_personal" prefix.
        final String name = program.isCustomProgram() ? "personal_program_geo_tagging" : "program_geo_tagging";
        final Map<String, String> params = new HashMap<>(1);
        params.put("program", programName(program));
        return new AnalyticsEvent(name, params, null);
    }

    // demo mode
    public static AnalyticsEvent demoModeEntered() {
        return new AnalyticsEvent("demo_mode_entered");
    }

    // dex mode
    public static AnalyticsEvent enteredDex(final HearingAidProgram program) {
        final Map<String, String> params = new HashMap<>();
        // An unavailable program gives an empty dexmode, while the raw program key is still
        // reported next to it.
        final String mode = programType(program);
        params.put("dexmode", mode);
        params.put("program_key", String.valueOf(program.getProgramKey()));
        return new AnalyticsEvent("entered_dex", params, null);
    }

    public static AnalyticsEvent enteredTs3() {
        return new AnalyticsEvent("entered_ts3");
    }

    // sound sense
    public static AnalyticsEvent soundSenseExit(final int iterations, int startProgress, final int progress, final IpTag tag) {
        final Map<String, String> params = new HashMap<>();
        params.put("sound_sense_steps", String.valueOf(iterations));

        final DorneviaApp dorneviaApp = DorneviaApp.getInstance();
        final String tagAmbient = localizedString(dorneviaApp, tag.environment);
        final String tagAction = localizedString(dorneviaApp, tag.action);

        params.put("sound_sense_progress", String.valueOf(progress));
        params.put("progress_before_entering", String.valueOf(startProgress));
        params.put("tagging_environment", kotlin.text.StringsKt.removePrefix(tagAmbient, "#"));
        params.put("tagging_action", kotlin.text.StringsKt.removePrefix(tagAction, "#"));
        return new AnalyticsEvent("sound_sense_exit", params, null);
    }

    public static AnalyticsEvent soundSenseWelcomeBack(final boolean continueIp) {
        final Map<String, String> params = new HashMap<>();
        // true reports "continue" and false reports "start_over".
        final String value = continueIp ? "continue" : "start_over";
        params.put("user_decision", value);
        return new AnalyticsEvent("sound_sense_welcome_back", params, null);
    }

    /**
     * Each element becomes a parameter named after its index, e.g. [120, 300] gives
     * sound_sense_time_0="120" and sound_sense_time_1="300". An empty list gives an event with no
     * parameters, and a null element is reported as "null" by String.valueOf. Locale.US keeps the
     * index digits ASCII.
     */
    public static AnalyticsEvent soundSenseTime(final List<Long> mBeforeTouchService) {
        final Map<String, String> params = new HashMap<>();
        for (int i = 0; i < mBeforeTouchService.size(); i++) {
            final Long value = mBeforeTouchService.get(i);
            params.put(String.format(Locale.US, "sound_sense_time_%d", i), String.valueOf(value));
        }
        return new AnalyticsEvent("sound_sense_time", params, null);
    }

    /**
     * Resolves the key to a resource id, then reads the string for the English locale so analytics
     * values are the same on every device. A missing resource is caught and logged, and the method
     * returns "" so the event can still be built.
     */
    private static String localizedString(@NonNull final Context context, @NonNull final String translationKey) {
        String value = "";

        try {
            final int resId = AndroidExtensionsKt2.getIdentifier(context, translationKey);
            value = AndroidExtensionsKt2.getLocalizedString(context, Locale.forLanguageTag("en"), resId);
        } catch (Resources.NotFoundException exception) {
            exception.printStackTrace();
        }

        return value;
    }

    private static String localizedStrings(@NonNull final Context context, @NonNull final List<String> translationKey) {
        List<String> values = new ArrayList<>();
        // The string form of an empty ArrayList is "[]", which is what this returns when any key
        // is missing.
        String errorString = values.toString();

        // On the first key that fails, the method returns "[]" and drops any values already
        // resolved. Otherwise the values are joined with ", ", and an empty key list yields an
        // empty string.
        if (!translationKey.isEmpty()) {
            for (int index = 0; index < translationKey.size(); index++) {
                try {
                    final int resId = AndroidExtensionsKt2.getIdentifier(context, translationKey.get(index));
                    values.add(AndroidExtensionsKt2.getLocalizedString(context, Locale.forLanguageTag("en"), resId));
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                    return errorString;
                }
            }
        }

        return TextUtils.join(", ", values);
    }

    public static AnalyticsEvent soundSenseRating(final double ratingValue) {
        final Map<String, String> params = new HashMap<>(1);
        // String.valueOf on a double always has a decimal part, so a rating of 4 is sent as "4.0".
        params.put("value", String.valueOf(ratingValue));
        return new AnalyticsEvent("sound_sense_rating", params, null);
    }

    public static AnalyticsEvent soundSenseProgressCircle() {
        return new AnalyticsEvent("activate_sound_sense_progress_circle");
    }

    /**
     * The parameters come from volumeLevels: one entry per side present, shifted to one-based.
     */
    public static AnalyticsEvent volumeChanged(Collection<HearingAidDevice> hearingAids) {
        return new AnalyticsEvent("volume_changed", volumeLevels(hearingAids), null);
    }

    public static AnalyticsEvent soundinSlider(final int oldValue, final int newValue) {
        final Map<String, String> params = new HashMap<>();
        params.put("old_value", String.valueOf(oldValue));
        params.put("new_value", String.valueOf(newValue));
        return new AnalyticsEvent("soundin_slider", params, null);
    }

    public static AnalyticsEvent wupsSlider(final int oldValue, final int newValue) {
        final Map<String, String> params = new HashMap<>();
        params.put("old_value", String.valueOf(oldValue));
        params.put("new_value", String.valueOf(newValue));
        return new AnalyticsEvent("wups_slider", params, null);
    }

    /**
     * Each device writes its side's key with its current volume plus one, so a volume of 0 is sent
     * as "1". If two devices report the same side, the later one in iteration order overwrites the
     * earlier one. A side other than RIGHT or LEFT adds nothing, and an empty collection gives an
     * empty map.
     */
    private static Map<String, String> volumeLevels(Collection<HearingAidDevice> hearingAids) {
        final Map<String, String> params = new HashMap<>();
        for (HearingAidDevice hearingAid : hearingAids) {
            switch (hearingAid.getSide()) {
                case RIGHT:
                    params.put("right_level", String.valueOf(hearingAid.getCurrentVolume() + 1));
                    break;
                case LEFT:
                    params.put("left_level", String.valueOf(hearingAid.getCurrentVolume() + 1));
                    break;
            }
        }
        return params;
    }

    public static AnalyticsEvent soundSenseInvitationTryIt() {
        return new AnalyticsEvent("sound_sense_invitation_try_it");
    }

    public static AnalyticsEvent soundSenseInvitationLater() {
        return new AnalyticsEvent("sound_sense_invitation_later");
    }

    public static AnalyticsEvent soundSenseInvitationDontShow() {
        return new AnalyticsEvent("sound_sense_invitation_dont_show");
    }

    public static AnalyticsEvent firmwareUpdateFailed() {
        return new AnalyticsEvent("firmware_update_failed");
    }

    /**
     * Shares the firmware_update_failed id with firmwareUpdateFailed but adds the stages; a null
     * stage is left out, so with both null this is the same as the plain event.
     */
    public static AnalyticsEvent firmwareUpdateFailedStages(final String leftStage, final String rightStage) {
        final Map<String, String> params = new HashMap<>();
        if (leftStage != null) {
            params.put("left_fw_stage", leftStage);
        }
        if (rightStage != null) {
            params.put("right_fw_stage", rightStage);
        }
        return new AnalyticsEvent("firmware_update_failed", params, null);
    }

    public static AnalyticsEvent firmwareUpdateAppIdle() {
        return new AnalyticsEvent("firmware_update_app_idle");
    }

    /**
     * Only LEFT writes the left keys; any other side value, including null, is recorded under the
     * right keys.
     */
    public static AnalyticsEvent firmwareUpdateVersions(String version, String stage, Side side) {
        Map<String, String> params = new HashMap<>(1);
        if (side == Side.LEFT) {
            params.put("left_current_fw_version", version);
            params.put("left_fw_stage", stage);
        } else {
            params.put("right_current_fw_version", version);
            params.put("right_fw_stage", stage);
        }
        return new AnalyticsEvent("firmware_update_versions", params, null);
    }

    public static AnalyticsEvent directionalFocusChanged(final DirectionalFocusLeafs.FocusTarget target) {
        final Map<String, String> params = new HashMap<>(1);
        // The target's toString is lower-cased with Locale.ENGLISH so the reported value is the
        // same on every device locale.
        params.put("directional_focus", target.toString().toLowerCase(Locale.ENGLISH));
        return new AnalyticsEvent("directional_focus_changed", params, null);
    }

    public static AnalyticsEvent findMyHaButtonUsed(final Side side) {
        final Map<String, String> params = new HashMap<>(1);
        // A side other than LEFT or RIGHT gives the event without an ha_button parameter.
        switch (side) {
            case LEFT:
                params.put("ha_button", "left");
                break;
            case RIGHT:
                params.put("ha_button", "right");
                break;
        }
        return new AnalyticsEvent("find_my_ha_search_ha_button_used", params, null);
    }

    public static AnalyticsEvent locationPermission(final boolean accepted) {
        final Map<String, String> params = new HashMap<>(1);
        params.put("location_permission", Boolean.toString(accepted));
        return new AnalyticsEvent("location_permission", params, null);
    }

    public static AnalyticsEvent faqAnswerOpened(final int questionId) {
        final Map<String, String> params = new HashMap<>(1);
        params.put("faq_question_id", String.valueOf(questionId));
        return new AnalyticsEvent("faq_answer_opened", params, null);
    }

    /**
     * Sends an arbitrary id with no parameters, for events without a dedicated factory.
     */
    public static AnalyticsEvent namedEvent(final String analyticsId) {
        return new AnalyticsEvent(analyticsId);
    }

    public static AnalyticsEvent muteUsed(final boolean isOn) {
        // The flag picks between two ids; no parameters are attached.
        return isOn ? new AnalyticsEvent("mute_used") : new AnalyticsEvent("unmute_used");
    }

    public static AnalyticsEvent muteUsedWithVolume(final boolean isOn, final boolean isSoundIn) {
        final Map<String, String> params = new HashMap<>(1);
        // volumeType maps true to "soundin" and false to "speaker".
        params.put("volume_type", volumeType(isSoundIn));
        return isOn ? new AnalyticsEvent("mute_used", params, null) : new AnalyticsEvent("unmute_used", params, null);
    }

    public static AnalyticsEvent showPage(final String name) {
        // The id is built from the given name, e.g. "settings" gives show_page_settings;
        // showAdvancedVolumePage gives the same id as showPage("advanced_volume").
        return new AnalyticsEvent("show_page_" + name);
    }

    public static AnalyticsEvent oldFirmware(final FirmwareVersion version) {
        final Map<String, String> params = new HashMap<>(1);
        params.put("firmware", version.getVersionString());
        return new AnalyticsEvent("old_firmware", params, null);
    }

    public static AnalyticsEvent firmwareDuration(final FirmwareVersion newVersion, final long durationSeconds) {
        final Map<String, String> params = new HashMap<>(1);
        // The cast to int keeps only the low 32 bits, so a duration above Integer.MAX_VALUE
        // seconds wraps instead of being reported as is.
        params.put("time", String.valueOf((int) durationSeconds));
        return new AnalyticsEvent("firmware_duration", params, null);
    }

    public static AnalyticsEvent showPersonalPrograms(final List<DeviceProgram> programList) {
        // Each program is named through programName by ProgramNameConverter, and the names are
        // joined with ", ".
        final String pPrograms = DeviceMerger.joinWith(programList, ", ", new ProgramNameConverter());
        final Map<String, String> params = new HashMap<>(1);
        params.put("programs", pPrograms);
        return new AnalyticsEvent("show_personal_program", params, null);
    }

    /**
     * Built the same way as showPersonalPrograms, but sent under the show_programs id.
     */
    public static AnalyticsEvent showPrograms(final List<DeviceProgram> programList) {
        final String programs = DeviceMerger.joinWith(programList, ", ", new ProgramNameConverter());
        final Map<String, String> params = new HashMap<>(1);
        params.put("programs", programs);
        return new AnalyticsEvent("show_programs", params, null);
    }

    public static AnalyticsEvent ts3Delete() {
        return new AnalyticsEvent("ts3_delete");
    }

    public static AnalyticsEvent showAdvancedVolumePage() {
        return new AnalyticsEvent("show_page_advanced_volume");
    }

    public static AnalyticsEvent directionalFocusChooser(final String exitVia, final com.dornevia.falcon.service.hearigaids.model.DeviceProgram currentProgram) {
        final Map<String, String> params = new HashMap<>(2);
        params.put("exit_via", exitVia);
        // Reports the current program's focus flag as "true" or "false", next to how the chooser
        // was left.
        params.put("is_current_program_df", String.valueOf(currentProgram.isFocusProgram()));
        return new AnalyticsEvent("directional_focus_chooser", params, null);
    }

    public static AnalyticsEvent resetSettings(final boolean isCancel, @NonNull final HearingAidProgram program) {
        final Map<String, String> params = new HashMap<>(1);
        // The mode comes from programMode, the same value the equaliser events report.
        params.put("action", isCancel ? "cancel" : "reset");
        params.put("mode", programMode(program));
        return new AnalyticsEvent("reset_settings", params, null);
    }

    public static AnalyticsEvent bluetoothTurnOffOn() {
        // Reuses the help_used id with a fixed screen name and no mode.
        return helpUsedEvent("bluetooth_turn_off_on", null);
    }

    public static AnalyticsEvent ts3AlreadyUpdated() {
        return new AnalyticsEvent("ts3_already_updated");
    }

    public static AnalyticsEvent ts3Exit() {
        return new AnalyticsEvent("ts3_exit");
    }

    public static AnalyticsEvent ts3UpdateFailed(final UpdateErrorType error) {
        final Map<String, String> params = new HashMap<>(1);
        params.put("error", error.getErrorMessage());
        return new AnalyticsEvent("ts3_update_failed", params, null);
    }

    /**
     * Shares the ts3_update_dialogue id with ts3UpdateNow; only the action value tells the two
     * choices apart.
     */
    public static AnalyticsEvent ts3UpdateLater(final String fwVersion) {
        final Map<String, String> params = new HashMap<>(2);
        params.put("action", "later");
        params.put("fw_version", fwVersion);
        return new AnalyticsEvent("ts3_update_dialogue", params, null);
    }

    public static AnalyticsEvent soundSenseTaggingNotDone() {
        return new AnalyticsEvent("sound_sense_tagging_not_done");
    }

    public static AnalyticsEvent ts3UpdateNow(final String fwVersion) {
        final Map<String, String> params = new HashMap<>(2);
        params.put("action", "update");
        params.put("fw_version", fwVersion);
        return new AnalyticsEvent("ts3_update_dialogue", params, null);
    }

    public static AnalyticsEvent ts3UpdateComplete(final String oldFwVersion, final String newFwVersion) {
        final Map<String, String> params = new HashMap<>(2);
        params.put("old_fw_version", oldFwVersion);
        params.put("new_fw_version", newFwVersion);
        return new AnalyticsEvent("ts3_update_complete", params, null);
    }

    /**
     * Builds the program list the way the selector does, from the device programs and the current
     * volume. It sends four events in order: the total count as max_number_programs, the custom
     * programs as show_personal_program, the rest as show_programs, and the per-side volume levels
     * of all devices as mixer_exit_screen_volume.
     */
    public static void reportProgramCounts() {
        final HaDeviceService deviceService = DorneviaApp.getInstance().getHearingAidService().getHaDeviceService();
        final List<HearingAidProgram> programs = ProgramSelectorAdapter.buildProgramList(deviceService.getPrograms(), deviceService.getCurrentVolume());
        final int programCount = programs.size();
        maxProgramsReached(programCount).send();

        final List<DeviceProgram> personalPrograms = new ArrayList<>();
        final List<DeviceProgram> programs2 = new ArrayList<>();

        // Each program goes to exactly one list, depending on isCustomProgram.
        for (int i = 0; i < programCount; i++) {
            final DeviceProgram program = programs.get(i);
            if (program.isCustomProgram()) {
                personalPrograms.add(program);
            } else {
                programs2.add(program);
            }
        }

        showPersonalPrograms(personalPrograms).send();
        showPrograms(programs2).send();
        mixerExitScreenVolume(deviceService.getDevices()).send();
    }

    /**
     * The special microphone takes precedence: a program with it on is reported as "ts3" even if
     * it is also available; otherwise availability decides between "dex" and "normal".
     */
    @NonNull
    private static String programMode(@NonNull final HearingAidProgram program) {
        if (program.isSpecialMicOn()) {
            return "ts3";
        }
        return program.isAvailable() ? "dex" : "normal";
    }

    /**
     * A custom program is looked up by its location: a model program is created from that
     * location, and if one exists and is a focus program, the location is named as a direction;
     * otherwise the localized name is looked up by location. A non-custom focus program is named
     * as a direction from its program key. Any other program gets the localized name looked up by
     * its key.
     */
    private static String programName(final DeviceProgram program) {
        if (program.isCustomProgram()) {
            final com.dornevia.falcon.service.hearigaids.model.DeviceProgram hadp =
                    com.dornevia.falcon.service.hearigaids.model.DeviceProgram.createProgram(program.getLocation());
            return hadp != null && hadp.isFocusProgram() ? directionalFocusName(program.getLocation()) :
                    localizedProgramName(DorneviaApp.getInstance(), program);
        } else if (program.isFocusProgram()) {
            return directionalFocusName(program.getProgramKey());
        } else {
            return localizedProgramNameById(DorneviaApp.getInstance(), program);
        }
    }

    /**
     * Passes this event to the app singleton's crash reporter for tracking, so the application
     * must be initialised before any event is sent.
     */
    public void send() {
        DorneviaApp.getInstance().getCrashReporter().track(this);
    }

    /**
     * Ids 12 to 15 map to the four directions, e.g. 14 gives "DirectionalFocusLeft"; any other id
     * gives "DirectionalFocusNone".
     */
    private static String directionalFocusName(final int programId) {
        switch (programId) {
            case 12:
                return "DirectionalFocusFront";
            case 13:
                return "DirectionalFocusBack";
            case 14:
                return "DirectionalFocusLeft";
            case 15:
                return "DirectionalFocusRight";
        }

        return "DirectionalFocusNone";
    }

    private static String volumeType(final boolean isSoundIn) {
        return isSoundIn ? "soundin" : "speaker";
    }

    /**
     * Adapts programName to the Converter interface so DeviceMerger.joinWith can name each program
     * when building the program list parameters.
     */
    private static class ProgramNameConverter implements Converter<DeviceProgram, String> {
        @Override
        public String convert(DeviceProgram program) {
            return programName(program);
        }
    }
}
