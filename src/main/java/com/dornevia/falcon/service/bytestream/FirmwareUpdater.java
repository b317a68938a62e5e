package com.dornevia.falcon.service.bytestream;

import android.content.Context;

import kotlin.jvm.internal.Reflection;

import com.dornevia.android.util.StreamUtils;
import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.falcon.service.ts3box.AppInfo;
import com.dornevia.falcon.service.ts3box.Ts3BoxDeviceHandler;
import com.dornevia.falcon.service.ts3box.UpdateErrorType;
import com.dornevia.falcon.service.lincoln.Crc32;
import com.dornevia.falcon.service.lincoln.Datagram;
import com.dornevia.falcon.service.util.ByteConverter;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class FirmwareUpdater {
    private long startTime;
    private int sector;
    private int page;
    private int lastLoggedPercentage;
    private byte[] firmwareData;
    private FwuFlashInfoResponse flashInfoResponse;
    private final Context context;
    private final FirmwareUpdateListener protocolBle;
    private Ts3BoxDeviceHandler deviceHandler;
    public static final FirmwareUpdater.Companion Companion = new FirmwareUpdater.Companion(null);
    private static final String LOG_TAG = Reflection.getOrCreateKotlinClass(FirmwareUpdater.Companion.getClass()).getSimpleName();

    public final void setDeviceHandler(Ts3BoxDeviceHandler deviceHandler) {
        this.deviceHandler = deviceHandler;
    }

    public final void startUpgrade() {
        this.startTime = System.currentTimeMillis();
        this.protocolBle.enterBleModeRequest();
    }

    public final void readNextProtocol(Datagram datagram) {
        Intrinsics.checkParameterIsNotNull(datagram, "datagram");
        String tag = LOG_TAG;
        int dataId = datagram.getDataId();
        String dataArray = Arrays.toString(datagram.getDataArray());
        Intrinsics.checkExpressionValueIsNotNull(dataArray, "java.util.Arrays.toString(this)");
        LogDispatcher.debug(tag, "readNextProtocol() | dataId: " + dataId + ", dataArray: " + dataArray);
        switch(datagram.getDataId()) {
            case 1:
                this.handleVersionRead(datagram);
                break;
            case 5:
                this.handleHardwareBoardVersion(datagram);
                break;
            case 3585:
                this.protocolBle.genericVersionRequest();
                break;
            case 3589:
                LogDispatcher.debug(LOG_TAG, "readNextProtocol() | PROTOCOL_SYS_FWU_STATUS_RESP");
                break;
            case 3593:
                this.flashInfoResponse = this.protocolBle.parseFlashInfoResponse(datagram.getDataArray());
                if (this.flashInfoResponse != null) {
                    this.uploadTheImage();
                }
                break;
            case 3597:
                this.onSectorInfoResponse(this.protocolBle.parseSectorInfoResponse(datagram.getDataArray()));
                break;
            case 3601:
                this.onEraseSectorResponse(this.protocolBle.parseEraseSectorResponse(datagram.getDataArray()));
                break;
            case 3605:
                this.onWritePageResponse(this.protocolBle.parseWritePageResponse(datagram.getDataArray()));
                break;
            case 3609:
                LogDispatcher.debug(LOG_TAG, "readNextProtocol() | PROTOCOL_SYS_FWU_VERIFY_RESP");
                break;
            case 3613:
                this.onUpgradeResponse(this.protocolBle.parseUpgradeResponse(datagram.getDataArray()));
                break;
            case 3617:
                FwuExitBleResponse response = this.protocolBle.parseExitBleResponse(datagram.getDataArray());
                LogDispatcher.debug(LOG_TAG, "readNextProtocol() | PROTOCOL_SYS_FWU_EXIT_FW_BLE_UPGRADE_RESP " + response);
                break;
            default:
                LogDispatcher.debug(LOG_TAG, "readNextProtocol() | UNKNOWN");
                this.onUpdateError(UpdateErrorType.UNKNOWN);
        }

    }

    private final void handleHardwareBoardVersion(Datagram datagram) {
        byte[] data = ByteConverter.toUnsignedBytes(this.protocolBle.parseHardwareBoardResponse(datagram.getDataArray()).getBoardType());
        // keep only the positive bytes, dropping the zero padding of the board type name
        Collection<Byte> positiveBytes = new ArrayList<>();
        int length = data.length;

        for(int index = 0; index < length; ++index) {
            byte element = data[index];
            if (element > 0) {
                positiveBytes.add(element);
            }
        }

        byte[] nameBytes = CollectionsKt.toByteArray(positiveBytes);
        Charset charset = Charsets.UTF_8;
        String boardTypeName = new String(nameBytes, charset);
        HardwareBoardType boardType = HardwareBoardType.Companion.from(boardTypeName);
        if (boardType != null) {
            LogDispatcher.debug(LOG_TAG, boardType.getValue());
            String imageName;
            switch(boardType) {
                case P2_TYPE:
                    imageName = AppInfo.getP2FirmwareAsset();
                    break;
                case PP_TYPE:
                    imageName = AppInfo.getPpFirmwareAsset();
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }

            if (this.hasFirmwareImage(imageName)) {
                this.executeFwuFlashInfoRequest();
            } else {
                this.onUpdateError(UpdateErrorType.FW_FILE_NOT_FOUND);
            }
        } else {
            this.onUpdateError(UpdateErrorType.BOARD_TYPE_NOT_SUPPORTED);
        }

    }

    private final void onUpdateError(UpdateErrorType errorType) {
        LogDispatcher.debug(LOG_TAG, "onUpdateError() | " + errorType.getErrorMessage() + " | exit BLE mode");
        Ts3BoxDeviceHandler handler = this.deviceHandler;
        if (handler != null) {
            handler.onFirmwareUpdateError(errorType);
        }

        this.exitFwUpgradeBleMode();
    }

    private final boolean hasFirmwareImage(String boardTypeName) {
        boolean found;
        try {
            InputStream inputStream = this.context.getAssets().open(boardTypeName, 2);
            byte[] image = StreamUtils.readBytes(inputStream);
            Intrinsics.checkExpressionValueIsNotNull(image, "StreamUtils.toByteArray(inputStreamUtils)");
            this.firmwareData = image;
            found = true;
        } catch (IOException e) {
            LogDispatcher.error(LOG_TAG, "reading ts3image.bin_FAILED", (Throwable)e);
            found = false;
        }

        return found;
    }

    private final void executeFwuFlashInfoRequest() {
        this.protocolBle.flashInfoRequest();
    }

    private final void handleVersionRead(Datagram datagram) {
        FwuGenericVersionResponse response = this.protocolBle.parseGenericVersionResponse(datagram.getDataArray());
        byte[] unSignedBytes = ByteConverter.toUnsignedBytes(response.getVersion());
        byte[] swVersionBytes = AppInfo.getFirmwareVersion();
        boolean isUpdateNeeded = ByteConverter.isUpdateNeeded(unSignedBytes, swVersionBytes);
        LogDispatcher.debug(LOG_TAG, "readNextProtocol() | GenericVersionResponse: " + Arrays.toString(response.getVersion()) + " iSUpdateNeeded: " + isUpdateNeeded);
        if (isUpdateNeeded) {
            LogDispatcher.debug(LOG_TAG, "readNextProtocol() | Update needed. Call genericHardwareRequest()");
            this.protocolBle.genericHardwareRequest();
        } else {
            LogDispatcher.debug(LOG_TAG, "readNextProtocol() | Update not needed. Show dialog and exit BLE mode");
            Ts3BoxDeviceHandler handler = this.deviceHandler;
            if (handler != null) {
                handler.onFirmwareUpToDate();
            }

            this.exitFwUpgradeBleMode();
        }

    }

    private final void uploadTheImage() {
        FwuFlashInfoResponse flashInfo = this.flashInfoResponse;
        if (flashInfo != null) {
            int currentReadOffset = (int)((long)(this.sector * flashInfo.getSectorSize() + this.page * flashInfo.getPageSize()));
            int readEnd = currentReadOffset + flashInfo.getPageSize();
            if (this.firmwareData.length <= flashInfo.getFlashSize()) {
                int pageSize = flashInfo.getPageSize();
                if (1 <= pageSize && 512 >= pageSize) {
                    if ((long)currentReadOffset >= (long)this.firmwareData.length) {
                        // all pages written: request the upgrade with the CRC of the image without its last 4 bytes
                        int checkedLength = this.firmwareData.length - 4;
                        byte[] expectedCheckSum = Arrays.copyOfRange(this.firmwareData, 0, checkedLength);
                        Crc32.Companion crc32 = Crc32.Companion;
                        Intrinsics.checkExpressionValueIsNotNull(expectedCheckSum, "bytes");
                        long checkSum = crc32.compute(expectedCheckSum, 4294967295L);
                        long unsignedExpectedCheckSum = ByteConverter.toUnsigned(checkSum);
                        this.protocolBle.upgradeRequest(this.firmwareData.length, unsignedExpectedCheckSum);
                    } else if (this.page == 0) {
                        this.protocolBle.sectorInfoRequest(this.sector);
                    } else {
                        byte[] pageData = Arrays.copyOfRange(this.firmwareData, currentReadOffset, readEnd);
                        Intrinsics.checkExpressionValueIsNotNull(pageData, "pageData");
                        Collection<Short> pageValues = new ArrayList<>(pageData.length);
                        int length = pageData.length;

                        for(int index = 0; index < length; ++index) {
                            short newFirmwareData = (short)pageData[index];
                            pageValues.add(newFirmwareData);
                        }

                        short[] pageWords = CollectionsKt.toShortArray(pageValues);
                        this.protocolBle.writePageRequest(this.sector, this.page, pageWords);
                    }
                } else {
                    this.onUpdateError(UpdateErrorType.FW_BAD_PAGE_SIZE);
                }
            } else {
                this.onUpdateError(UpdateErrorType.FW_TOO_BIG);
            }
        }

    }

    private final void onSectorInfoResponse(FwuSectorInfoResponse sectorInfo) {
        FwuFlashInfoResponse flashInfoResponse = this.flashInfoResponse;
        if (flashInfoResponse != null) {
            int currentReadOffset = (int)((long)(this.sector * flashInfoResponse.getSectorSize()));
            int readEnd = currentReadOffset + flashInfoResponse.getSectorSize();
            byte[] pageData = Arrays.copyOfRange(this.firmwareData, currentReadOffset, readEnd);
            Crc32.Companion crc32 = Crc32.Companion;
            Intrinsics.checkExpressionValueIsNotNull(pageData, "pageData");
            long expectedCRC = Crc32.Companion.compute$default(crc32, pageData, 0L, 2, null);
            long currentCRC = sectorInfo.getCrc();
            LogDispatcher.debug(LOG_TAG, "CRC PageData Count: " + pageData.length);
            String tag = LOG_TAG;
            String crcText = Long.toString(expectedCRC, 16);
            Intrinsics.checkExpressionValueIsNotNull(crcText, "java.lang.Long.toString(this, checkRadix(radix))");
            LogDispatcher.debug(tag, "Expected CRC: " + crcText);
            tag = LOG_TAG;
            crcText = Long.toString(currentCRC, 16);
            Intrinsics.checkExpressionValueIsNotNull(crcText, "java.lang.Long.toString(this, checkRadix(radix))");
            LogDispatcher.debug(tag, "Current CRC: " + crcText);
            if (currentCRC == expectedCRC) {
                LogDispatcher.debug(LOG_TAG, "crc32 are the same, go to next sector");
                this.page = 0;
                this.sector++;
                this.uploadTheImage();
            } else {
                LogDispatcher.debug(LOG_TAG, "crc32 are not the same, erase sector request");
                Intrinsics.checkExpressionValueIsNotNull(Long.toString(expectedCRC, 16), "java.lang.Long.toString(this, checkRadix(radix))");
                this.protocolBle.eraseSectorRequest(this.sector);
            }
        }

    }

    private final void onEraseSectorResponse(FwuEraseSectorResponse response) {
        if (response.getStatus() == FwuEraseSectorStatus.ERROR.getCode()) {
            this.onUpdateError(UpdateErrorType.FW_ERASE_SECTOR);
        } else {
            FwuFlashInfoResponse flashInfo = this.flashInfoResponse;
            if (flashInfo != null) {
                int currentReadOffset = (int)((long)(this.sector * flashInfo.getSectorSize() + this.page * flashInfo.getPageSize()));
                int readEnd = currentReadOffset + flashInfo.getPageSize();
                byte[] pageData = Arrays.copyOfRange(this.firmwareData, currentReadOffset, readEnd);
                Intrinsics.checkExpressionValueIsNotNull(pageData, "pageData");
                Collection<Short> pageValues = new ArrayList<>(pageData.length);
                int length = pageData.length;

                for(int index = 0; index < length; ++index) {
                    short newFirmwareData = (short)pageData[index];
                    pageValues.add(newFirmwareData);
                }

                short[] pageWords = CollectionsKt.toShortArray(pageValues);
                this.protocolBle.writePageRequest(this.sector, this.page, pageWords);
            }

        }
    }

    private final void onWritePageResponse(FwuWritePageResponse response) {
        if (response.getStatus() == FwuWritePageStatus.ERROR.getCode()) {
            this.onUpdateError(UpdateErrorType.FW_WRITE_PAGE);
        } else {
            FwuFlashInfoResponse flashInfo = this.flashInfoResponse;
            if (flashInfo != null) {
                int offset = (int)((long)(this.sector * flashInfo.getSectorSize() + this.page * flashInfo.getPageSize()));
                ++this.page;
                float percentage = (float)offset / (float)this.firmwareData.length * (float)100;
                LogDispatcher.debug(LOG_TAG, "onWritePageResponse | Progress: " + percentage + '%');
                Ts3BoxDeviceHandler handler = this.deviceHandler;
                if (handler != null) {
                    handler.onFirmwareUpdateProgress(percentage);
                }

                // pages per sector; after the last page the sector is checked again from page 0
                long pageSectorFactor = (long)(flashInfo.getSectorSize() / flashInfo.getPageSize());
                long currentPage = (long)this.page;
                if (currentPage >= pageSectorFactor) {
                    this.page = 0;
                }

                this.uploadTheImage();
            }

        }
    }

    private final void onUpgradeResponse(FwuUpgradeResponse response) {
        if (response.getStatus() == FwuUpgradeStatus.ERROR.getCode()) {
            this.onUpdateError(UpdateErrorType.FW_CRC_MISMATCH);
        } else {
            FwuFlashInfoResponse flashInfo = this.flashInfoResponse;
            if (flashInfo != null) {
                int offset = (int)((long)(this.sector * flashInfo.getSectorSize() + this.page * flashInfo.getPageSize()));
                float percentage = (float)offset / (float)this.firmwareData.length * (float)100;
                int lastLogged = this.lastLoggedPercentage;
                int truncatedPercentage = (int)percentage;
                if (lastLogged != truncatedPercentage) {
                    this.lastLoggedPercentage = truncatedPercentage;
                }
                LogDispatcher.debug(LOG_TAG, "onUpgradeResponse | Progress: " + percentage + '%');
                Ts3BoxDeviceHandler handler = this.deviceHandler;
                if (handler != null) {
                    handler.onFirmwareUpdateCompleted();
                }

                long timeInMilis = System.currentTimeMillis() - this.startTime;
                long seconds = TimeUnit.MILLISECONDS.toSeconds(timeInMilis);
                String tag = LOG_TAG;
                long secondsPerMinute = 60L;
                long minutes = seconds / secondsPerMinute;
                long remainingSeconds = seconds % secondsPerMinute;
                LogDispatcher.debug(tag, "Progress: Time=" + minutes + ':' + remainingSeconds);
            }

        }
    }

    public final void exitFwUpgradeBleMode() {
        this.protocolBle.exitBleModeRequest();
    }

    public FirmwareUpdater(Context context, FirmwareUpdateListener protocolBle, Ts3BoxDeviceHandler deviceHandler) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(protocolBle, "protocolBle");
        this.context = context;
        this.protocolBle = protocolBle;
        this.deviceHandler = deviceHandler;
        this.firmwareData = new byte[0];
        this.lastLoggedPercentage = -1;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
