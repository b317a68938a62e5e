/*
 * Builds default hearing aid models. The constructor gives a device fixed identity values, a
 * PrimaryProgram config, a SecondaryProgram data block and a shared firmware version, then picks a
 * program table by model code. The private table classes hold parallel columns with one row per
 * program, and buildFittings walks them by index to turn each row into a DeviceProgram.
 * createDevice reuses the constructor, then overrides fitting mode, side and model code, and must
 * call applyProgramSet again because the constructor chose the tables while the model code was
 * still 0.
 */
package com.dornevia.falcon.service.hearigaids.defaults;

import com.dornevia.falcon.service.hearigaids.FirmwarePhaseManager;
import com.dornevia.falcon.service.hearigaids.messages.PromptMessage;
import com.dornevia.falcon.service.hearigaids.config.side.BinauralMode;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;
import com.dornevia.falcon.service.hearigaids.model.FirmwareVersion;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Model class for a left or right hearing aid with default values.
 */
public class DefaultHearingAidDevice extends HearingAidDevice {

    public static final String TAG = "c";

    /**
     * Created once and passed to every device's setFirmwareVersion, so all defaults receive the
     * same FirmwareVersion reference.
     */
    private static final FirmwareVersion defaultSettings = new FirmwareVersion( FirmwarePhaseManager.SECURITY_PHASE_COPY );

    public DefaultHearingAidDevice( String deviceId ) {
        super( deviceId );
        setFittingMode( BinauralMode.MONAURAL );
        setSide( Side.RIGHT );
        setModelCode( 0 );
        setManufacturer( "Example Audio Corp" );
        setPrivateLabel( 0 );
        setDeviceModelNumber( "DUA 440" );
        setConfig( new PrimaryProgram() );
        setData( new SecondaryProgram() );
        setFirmwareVersion( defaultSettings );
        setPopulated( true );
        // Runs after setModelCode(0), so a freshly constructed device always gets the eight-entry
        // primary table.
        applyProgramSet( this );
        setPersonalPrograms( new ArrayList<>() );
    }

    // Model code 1 uses the secondary program tables, every other code the primary ones.
    private static void applyProgramSet( HearingAidDevice device ) {
        if( device.getModelCode() != 1 ) {
            device.setPrograms(
                    buildFittingList(
                            PrimaryTables.ids,
                            PrimaryTables.values,
                            PrimaryTables.fittings,
                            PrimaryTables.messages
                    )
            );
        } else {
            device.setPrograms(
                    buildFittingList(
                            SecondaryTables.ids,
                            SecondaryTables.indexes,
                            SecondaryTables.fittings,
                            SecondaryTables.messages
                    )
            );
        }
    }

    /**
     * Example: createDevice(Side.LEFT, 1) names the device left_ha_device, makes it binaural and
     * replaces the primary table with the nine-entry secondary one. The caller receives a
     * HearingAidDevice constructed from this default, not the DefaultHearingAidDevice itself.
     */
    public static HearingAidDevice createDevice( Side side, int modelCode ) {

        DefaultHearingAidDevice device = new DefaultHearingAidDevice( deviceName( side ) );
        device.setFittingMode( BinauralMode.BINAURAL );
        device.setSide( side );
        device.setModelCode( modelCode );
        // Needed because the constructor already applied the tables for model code 0; without this
        // call every model code would keep the primary programs.
        applyProgramSet( device );
        return new HearingAidDevice( device );
    }

    public static String deviceName( Side side ) {
        // Locale.US keeps the lowercasing independent of the device locale, so Side.RIGHT always
        // yields right_ha_device.
        return String.format( Locale.US, "%s_ha_device", side.name().toLowerCase( Locale.US ) );
    }

    public static List<DeviceProgram> buildFittingList(
            List<Integer> programKeys,
            List<Integer> icons,
            PromptMessage[] smartSpeakA,
            PromptMessage[] smartSpeakB
    ) {
        return buildFittings( programKeys, icons, smartSpeakA, smartSpeakB );
    }

    /**
     * All four inputs are parallel by index and the loop runs over programKeys, so each other list
     * or array must be at least that long or the lookup throws. Each key serves as both program
     * key and location, and every index from 5 up is marked as a long-key program.
     */
    public static List<DeviceProgram> buildFittings(
            List<Integer> programKeys,
            List<Integer> icons,
            PromptMessage[] smartSpeakA,
            PromptMessage[] smartSpeakB
    ) {

        List<DeviceProgram> fittings = new ArrayList<>();

        for ( int ik = 0; ik < programKeys.size(); ik++ ) {
            DeviceProgram fitting = new DeviceProgram();
            fitting.setProgramKey( programKeys.get( ik ) );
            fitting.setLocation( programKeys.get( ik ) );
            fitting.setIcon( icons.get(ik) );
            fitting.setLongkey( 5 <= ik );
            // Worked cases from the primary table: index 5 is ZEN with A, giving micOn 1, template
            // 38 and vcMode 4. Index 6 is ZEN with B, giving micOn 0, template 38 and vcMode 3.
            // Index 1 is MT, giving template 53 and vcMode 4 with micOn left unset.
            if ( smartSpeakA[ik] == PromptMessage.ZEN ) {
                fitting.setMicOn( smartSpeakB[ik] == PromptMessage.A ? 1 : 0 );
                fitting.setProgramTemplate( 38 );
            } else if ( smartSpeakA[ik] == PromptMessage.MT ) {
                fitting.setProgramTemplate( 53 );
            }
            fitting.setSmartSpeakA( smartSpeakA[ik] );
            fitting.setSmartSpeakB( smartSpeakB[ik] );

            boolean vcMode = smartSpeakA[ik] == PromptMessage.ZEN && smartSpeakB[ik] == PromptMessage.B;
            fitting.setProgVcMode( vcMode
                    ? 3
                    : 4 );

            // Program key 100 carries a TV stream id.
            if ( programKeys.get(ik) == 100 ) {
                // A new array is built for each matching program, so no two programs share one
                // tvStreamId array.
                fitting.setTvStreamId( new byte[] { 0x16, 0x21, 0x2C, 0x37 } );
            }

            fittings.add( fitting );
        }

        return fittings;
    }

    /**
     * Eight programs as parallel columns: ids are the keys, values become the icons, fittings is
     * the first prompt and messages the second.
     */
    private static class PrimaryTables {

        private static final List<Integer> ids = Arrays.asList( 0, 1, 2, 3, 4, 5, 6, 7 );
        private static final List<Integer> values = Arrays.asList( 43, 48, 45, 52, 50, 50, 50, 50 );

        private static final PromptMessage[] fittings = new PromptMessage[] {
                PromptMessage.UNIVERSAL,
                PromptMessage.MT,
                PromptMessage.MUSIC,
                PromptMessage.PARTY,
                PromptMessage.TELECOIL,
                PromptMessage.ZEN,
                PromptMessage.ZEN,
                PromptMessage.ZEN
        };

        private static final PromptMessage[] messages = new PromptMessage[] {
                PromptMessage.NO_MESSAGE,
                PromptMessage.NO_MESSAGE,
                PromptMessage.NO_MESSAGE,
                PromptMessage.NO_MESSAGE,
                PromptMessage.NO_MESSAGE,
                PromptMessage.A,
                PromptMessage.B,
                PromptMessage.C
        };
    }

    private static class SecondaryTables {

        /**
         * Nine entries; the extra key 100, with NO_MESSAGE in both prompt columns, is the row that
         * receives a TV stream id.
         */
        private static final List<Integer> ids = Arrays.asList( 0, 1, 2, 3, 4, 5, 6, 7, 100 );
        /**
         * Icons here are the indexes of the same prompts listed in fittings, so each program's
         * icon follows its first prompt.
         */
        private static final List<Integer> indexes = Arrays.asList(
                PromptMessage.UNIVERSAL.getIndex(),
                PromptMessage.MASTER.getIndex(),
                PromptMessage.IMPACT.getIndex(),
                PromptMessage.SOCIAL.getIndex(),
                PromptMessage.TELECOIL.getIndex(),
                PromptMessage.ZEN.getIndex(),
                PromptMessage.ZEN.getIndex(),
                PromptMessage.ZEN.getIndex(),
                PromptMessage.NO_MESSAGE.getIndex() );

        private static final PromptMessage[] fittings = new PromptMessage[] {
                PromptMessage.UNIVERSAL,
                PromptMessage.MASTER,
                PromptMessage.IMPACT,
                PromptMessage.SOCIAL,
                PromptMessage.TELECOIL,
                PromptMessage.ZEN,
                PromptMessage.ZEN,
                PromptMessage.ZEN,
                PromptMessage.NO_MESSAGE
        };

        private static final PromptMessage[] messages = new PromptMessage[] {
                PromptMessage.NO_MESSAGE,
                PromptMessage.NO_MESSAGE,
                PromptMessage.NO_MESSAGE,
                PromptMessage.NO_MESSAGE,
                PromptMessage.NO_MESSAGE,
                PromptMessage.A,
                PromptMessage.B,
                PromptMessage.C,
                PromptMessage.NO_MESSAGE
        };
    }
}
