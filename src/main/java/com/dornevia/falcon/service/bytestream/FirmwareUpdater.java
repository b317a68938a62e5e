package com.dornevia.falcon.service.bytestream;

import android.content.Context;

import b.f.b.w;

import com.dornevia.android.util.StreamUtils;
import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.falcon.service.ts3box.AppInfo;
import com.dornevia.falcon.service.ts3box.Ts3BoxDeviceHandler;
import com.dornevia.falcon.service.ts3box.UpdateError;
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

@b.m(a = {1, 1, 13}, b = "\0\u0080\u0001\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\b\n\u0002\u0010\u0012\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0010\b\n\u0002\b\t\n\u0002\u0010\t\n\u0002\b\u0005\n\u0002\u0010\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u000b\n\0\n\u0002\u0010\u000e\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0005\u0018\0 F2\u00020\u0001:\u0001FB!\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u0012\u0006\u0010\u0004\u001a\u00020\u0005\u0012\n\b\u0002\u0010\u0006\u001a\u0004\u0018\u00010\u0007\u00a2\u0006\u0002\u0010\bJ\b\u0010+\u001a\u00020,H\u0002J\u0006\u0010-\u001a\u00020,J\u0010\u0010.\u001a\u00020,2\u0006\u0010/\u001a\u000200H\u0002J\u0010\u00101\u001a\u00020,2\u0006\u0010/\u001a\u000200H\u0002J\u0010\u00102\u001a\u0002032\u0006\u00104\u001a\u000205H\u0002J\u0010\u00106\u001a\u00020,2\u0006\u00107\u001a\u000208H\u0002J\u0010\u00109\u001a\u00020,2\u0006\u0010:\u001a\u00020;H\u0002J\u0010\u0010<\u001a\u00020,2\u0006\u0010=\u001a\u00020>H\u0002J\u0010\u0010?\u001a\u00020,2\u0006\u00107\u001a\u00020@H\u0002J\u0010\u0010A\u001a\u00020,2\u0006\u00107\u001a\u00020BH\u0002J\u000e\u0010C\u001a\u00020,2\u0006\u0010/\u001a\u000200J\u0006\u0010D\u001a\u00020,J\b\u0010E\u001a\u00020,H\u0002R\u0011\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\b\n\0\u001a\u0004\b\t\u0010\nR\u001c\u0010\u0006\u001a\u0004\u0018\u00010\u0007X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\u000b\u0010\f\"\u0004\b\r\u0010\u000eR\u001a\u0010\u000f\u001a\u00020\u0010X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\u0011\u0010\u0012\"\u0004\b\u0013\u0010\u0014R\u001c\u0010\u0015\u001a\u0004\u0018\u00010\u0016X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\u0017\u0010\u0018\"\u0004\b\u0019\u0010\u001aR\u000e\u0010\u001b\u001a\u00020\u001cX\u0082\u000e\u00a2\u0006\u0002\n\0R\u001a\u0010\u001d\u001a\u00020\u001cX\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\u001e\u0010\u001f\"\u0004\b \u0010!R\u000e\u0010\u0004\u001a\u00020\u0005X\u0082\u0004\u00a2\u0006\u0002\n\0R\u001a\u0010\"\u001a\u00020\u001cX\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b#\u0010\u001f\"\u0004\b$\u0010!R\u001a\u0010%\u001a\u00020&X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b'\u0010(\"\u0004\b)\u0010*\u00a8\u0006G", c = {"Lcom/dornevia/falcon/service/ts3box/firmwareupgrade/FirmwareUpdater;",
        "", "context", "Landroid/content/Context;", "protocolBle",
        "Lcom/dornevia/falcon/service/ts3box/firmwareupgrade/ProtocolBle;", "deviceHandler",
        "Lcom/dornevia/falcon/service/ts3box/Ts3BoxDeviceHandler;",
        "(Landroid/content/Context;Lcom/dornevia/falcon/service/ts3box/firmwareupgrade/ProtocolBle;Lcom/dornevia/falcon/service/ts3box/Ts3BoxDeviceHandler;)V",
        "getContext", "()Landroid/content/Context;", "getDeviceHandler",
        "()Lcom/dornevia/falcon/service/ts3box/Ts3BoxDeviceHandler;", "setDeviceHandler",
        "(Lcom/dornevia/falcon/service/ts3box/Ts3BoxDeviceHandler;)V", "firmwareData", "", "getFirmwareData", "()[B",
        "setFirmwareData", "([B)V", "flashInfoResponse",
        "Lcom/dornevia/falcon/service/ts3box/firmwareupgrade/FwuFlashInfoResponse;", "getFlashInfoResponse",
        "()Lcom/dornevia/falcon/service/ts3box/firmwareupgrade/FwuFlashInfoResponse;", "setFlashInfoResponse",
        "(Lcom/dornevia/falcon/service/ts3box/firmwareupgrade/FwuFlashInfoResponse;)V", "lastLoggedPercentage", "", "page",
        "getPage", "()I", "setPage", "(I)V", "sector", "getSector", "setSector", "startTime", "", "getStartTime", "()J",
        "setStartTime", "(J)V", "executeFwuFlashInfoRequest", "", "exitFwUpgradeBleMode", "handleHardwareBoardVersion",
        "datagram", "Lcom/dornevia/falcon/service/ts3box/lincoln/Datagram;", "handleVersionRead", "hasFirmwareImage", "",
        "boardTypeName", "", "onEraseSectorResponse", "response",
        "Lcom/dornevia/falcon/service/ts3box/firmwareupgrade/FwuEraseSectorResponse;", "onSectorInfoResponse",
        "sectorInfo", "Lcom/dornevia/falcon/service/ts3box/firmwareupgrade/FwuSectorInfoResponse;", "onUpdateError",
        "errorType", "Lcom/dornevia/falcon/service/ts3box/UpdateErrorType;", "onUpgradeResponse",
        "Lcom/dornevia/falcon/service/ts3box/firmwareupgrade/FwuUpgradeResponse;", "onWritePageResponse",
        "Lcom/dornevia/falcon/service/ts3box/firmwareupgrade/FwuWritePageResponse;", "readNextProtocol", "startUpgrade",
        "uploadTheImage", "Companion", "service_release"})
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
    private static final String LOG_TAG = w.a(FirmwareUpdater.Companion.getClass()).z_();

    public final void setDeviceHandler(Ts3BoxDeviceHandler deviceHandler) {
        this.deviceHandler = deviceHandler;
    }

    public final void startUpgrade() {
        this.startTime = System.currentTimeMillis();
        this.protocolBle.enterBleModeRequest();
    }

    public final void readNextProtocol(Datagram datagram) {
        b.f.b.k.b(datagram, "datagram");
        String tag = LOG_TAG;
        int dataId = datagram.getDataId();
        String dataArray = Arrays.toString(datagram.getDataArray());
        b.f.b.k.a(dataArray, "java.util.Arrays.toString(this)");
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
                this.onUpdateError(UpdateError.UNKNOWN);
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

        byte[] nameBytes = b.a.n.b(positiveBytes);
        Charset charset = b.k.d.a;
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
                    throw new b.n();
            }

            if (this.hasFirmwareImage(imageName)) {
                this.executeFwuFlashInfoRequest();
            } else {
                this.onUpdateError(UpdateError.FW_FILE_NOT_FOUND);
            }
        } else {
            this.onUpdateError(UpdateError.BOARD_TYPE_NOT_SUPPORTED);
        }

    }

    private final void onUpdateError(UpdateError errorType) {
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
            byte[] image = StreamUtils.toByteArray(inputStream);
            b.f.b.k.a(image, "StreamUtils.toByteArray(inputStreamUtils)");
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
                        b.f.b.k.a(expectedCheckSum, "bytes");
                        long checkSum = crc32.compute(expectedCheckSum, 4294967295L);
                        long unsignedExpectedCheckSum = ByteConverter.toUnsigned(checkSum);
                        this.protocolBle.upgradeRequest(this.firmwareData.length, unsignedExpectedCheckSum);
                    } else if (this.page == 0) {
                        this.protocolBle.sectorInfoRequest(this.sector);
                    } else {
                        byte[] pageData = Arrays.copyOfRange(this.firmwareData, currentReadOffset, readEnd);
                        b.f.b.k.a(pageData, "pageData");
                        Collection<Short> pageValues = new ArrayList<>(pageData.length);
                        int length = pageData.length;

                        for(int index = 0; index < length; ++index) {
                            short newFirmwareData = (short)pageData[index];
                            pageValues.add(newFirmwareData);
                        }

                        short[] pageWords = b.a.n.d(pageValues);
                        this.protocolBle.writePageRequest(this.sector, this.page, pageWords);
                    }
                } else {
                    this.onUpdateError(UpdateError.FW_BAD_PAGE_SIZE);
                }
            } else {
                this.onUpdateError(UpdateError.FW_TOO_BIG);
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
            b.f.b.k.a(pageData, "pageData");
            long expectedCRC = Crc32.Companion.compute$default(crc32, pageData, 0L, 2, null);
            long currentCRC = sectorInfo.getCrc();
            LogDispatcher.debug(LOG_TAG, "CRC PageData Count: " + pageData.length);
            String tag = LOG_TAG;
            String crcText = Long.toString(expectedCRC, b.k.a_2.a(16));
            b.f.b.k.a(crcText, "java.lang.Long.toString(this, checkRadix(radix))");
            LogDispatcher.debug(tag, "Expected CRC: " + crcText);
            tag = LOG_TAG;
            crcText = Long.toString(currentCRC, b.k.a_2.a(16));
            b.f.b.k.a(crcText, "java.lang.Long.toString(this, checkRadix(radix))");
            LogDispatcher.debug(tag, "Current CRC: " + crcText);
            if (currentCRC == expectedCRC) {
                LogDispatcher.debug(LOG_TAG, "crc32 are the same, go to next sector");
                this.page = 0;
                this.sector++;
                this.uploadTheImage();
            } else {
                LogDispatcher.debug(LOG_TAG, "crc32 are not the same, erase sector request");
                b.f.b.k.a(Long.toString(expectedCRC, b.k.a_2.a(16)), "java.lang.Long.toString(this, checkRadix(radix))");
                this.protocolBle.eraseSectorRequest(this.sector);
            }
        }

    }

    private final void onEraseSectorResponse(FwuEraseSectorResponse response) {
        if (response.getStatus() == FwuEraseSectorStatus.ERROR.getCode()) {
            this.onUpdateError(UpdateError.FW_ERASE_SECTOR);
        } else {
            FwuFlashInfoResponse flashInfo = this.flashInfoResponse;
            if (flashInfo != null) {
                int currentReadOffset = (int)((long)(this.sector * flashInfo.getSectorSize() + this.page * flashInfo.getPageSize()));
                int readEnd = currentReadOffset + flashInfo.getPageSize();
                byte[] pageData = Arrays.copyOfRange(this.firmwareData, currentReadOffset, readEnd);
                b.f.b.k.a(pageData, "pageData");
                Collection<Short> pageValues = new ArrayList<>(pageData.length);
                int length = pageData.length;

                for(int index = 0; index < length; ++index) {
                    short newFirmwareData = (short)pageData[index];
                    pageValues.add(newFirmwareData);
                }

                short[] pageWords = b.a.n.d(pageValues);
                this.protocolBle.writePageRequest(this.sector, this.page, pageWords);
            }

        }
    }

    private final void onWritePageResponse(FwuWritePageResponse response) {
        if (response.getStatus() == FwuWritePageStatus.ERROR.getCode()) {
            this.onUpdateError(UpdateError.FW_WRITE_PAGE);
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
            this.onUpdateError(UpdateError.FW_CRC_MISMATCH);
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
        b.f.b.k.b(context, "context");
        b.f.b.k.b(protocolBle, "protocolBle");
        this.context = context;
        this.protocolBle = protocolBle;
        this.deviceHandler = deviceHandler;
        this.firmwareData = new byte[0];
        this.lastLoggedPercentage = -1;
    }

    @b.m(a = {1, 1, 13}, b = "\0\u0012\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\0\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u0010\u0010\u0003\u001a\u0004\u0018\u00010\u0004X\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u0005", c = {"Lcom/dornevia/falcon/service/ts3box/firmwareupgrade/FirmwareUpdater$Companion;",
            "", "()V", "LOG_TAG", "", "service_release"})
    public static final class Companion {
        private Companion() {
        }

        public Companion(b.f.b.g constructorMarker) {
            this();
        }
    }
}
