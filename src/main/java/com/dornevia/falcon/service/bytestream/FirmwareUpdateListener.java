/*
 * Builds firmware-upgrade requests for the TV box and decodes its reply payloads. Each request
 * method encodes its arguments with a ByteStream into a payload and hands it, with a request id,
 * to FirmwareUpgradeProtocol.sendRequest. Methods without arguments send an empty payload. Each
 * parse method reads fields from the payload bytes in layout order and wraps them in a response
 * object. The class holds only the protocol, so the upgrade order (info, flash info, erase, write,
 * upgrade, exit) is left to the caller.
 */
package com.dornevia.falcon.service.bytestream;

/**
 * Builds the firmware-upgrade requests for the TV box and reads its responses. Values are
 * little-endian; a response id is its request id + 1.
 */
public final class FirmwareUpdateListener {
    /**
     * Request ids passed to sendRequest; the reply to match for each is this value + 1, e.g.
     * FWU_FLASH_INFO_REQ 3592 is answered by 3593.
     */
    private static final int GENERIC_VERSION_REQ = 0;
    private static final int GENERIC_HARDWARE_REQ = 4;
    private static final int FWU_INFO_REQ = 3584;
    private static final int FWU_FLASH_INFO_REQ = 3592;
    private static final int FWU_SECTOR_INFO_REQ = 3596;
    private static final int FWU_ERASE_SECTOR_REQ = 3600;
    private static final int FWU_WRITE_PAGE_REQ = 3604;
    private static final int FWU_UPGRADE_REQ = 3612;
    private static final int FWU_EXIT_FW_BLE_UPGRADE_REQ = 3616;

    private final FirmwareUpgradeProtocol protocol;

    public FirmwareUpdateListener(FirmwareUpgradeProtocol protocol) {
        this.protocol = protocol;
    }

    /**
     * Entering the mode is done by sending FWU_INFO_REQ with no payload.
     */
    public void enterBleModeRequest() {
        protocol.sendRequest(FWU_INFO_REQ, new byte[0]);
    }

    public void exitBleModeRequest() {
        protocol.sendRequest(FWU_EXIT_FW_BLE_UPGRADE_REQ, new byte[0]);
    }

    public void genericVersionRequest() {
        protocol.sendRequest(GENERIC_VERSION_REQ, new byte[0]);
    }

    public void genericHardwareRequest() {
        protocol.sendRequest(GENERIC_HARDWARE_REQ, new byte[0]);
    }

    public void flashInfoRequest() {
        protocol.sendRequest(FWU_FLASH_INFO_REQ, new byte[0]);
    }

    /**
     * The payload is the sector number as 2 little-endian bytes, e.g. sector 3 goes out as 03 00.
     */
    public void sectorInfoRequest(int sector) {
        ByteStream stream = new ByteStream();
        stream.addUInt16(sector);
        protocol.sendRequest(FWU_SECTOR_INFO_REQ, stream.toBytes());
    }

    /**
     * Uses the same 2-byte sector payload as sectorInfoRequest; the reply is decoded by
     * parseEraseSectorResponse.
     */
    public void eraseSectorRequest(int sector) {
        ByteStream stream = new ByteStream();
        stream.addUInt16(sector);
        protocol.sendRequest(FWU_ERASE_SECTOR_REQ, stream.toBytes());
    }

    /**
     * [sector UInt16][page UInt16][page bytes].
     */
    public void writePageRequest(int sector, int page, short[] data) {
        // Fields are appended in layout order, so sector 1, page 2 start the payload as 01 00 02
        // 00, followed by the page data.
        ByteStream stream = new ByteStream();
        stream.addUInt16(sector);
        stream.addUInt16(page);
        stream.addUInt8Array(data);
        protocol.sendRequest(FWU_WRITE_PAGE_REQ, stream.toBytes());
    }

    /**
     * [image length UInt32][image CRC-32 UInt32].
     */
    public void upgradeRequest(int length, long crc) {
        // The crc is a long so CRC-32 values above 0x7FFFFFFF stay positive; the payload is 8
        // bytes.
        ByteStream stream = new ByteStream();
        stream.addUInt32(length);
        stream.addUInt32(crc);
        protocol.sendRequest(FWU_UPGRADE_REQ, stream.toBytes());
    }

    /**
     * [flash size UInt32][sector size UInt32][page size UInt16].
     */
    public FwuFlashInfoResponse parseFlashInfoResponse(byte[] data) {
        // The 10-byte payload is read in layout order: 4 bytes flash size, 4 bytes sector size, 2
        // bytes page size.
        ByteStream stream = new ByteStream(data);
        long flashSize = stream.getUInt32();
        int sectorSize = (int) stream.getUInt32();
        int pageSize = stream.getUInt16();
        return new FwuFlashInfoResponse(flashSize, sectorSize, pageSize);
    }

    /**
     * [sector CRC-32 UInt32].
     */
    public FwuSectorInfoResponse parseSectorInfoResponse(byte[] data) {
        // The value is held in a long so that CRCs with the top bit set stay unsigned.
        return new FwuSectorInfoResponse(new ByteStream(data).getUInt32());
    }

    /**
     * [status UInt8].
     */
    public FwuEraseSectorResponse parseEraseSectorResponse(byte[] data) {
        // Compare the status with FwuEraseSectorStatus codes: 0 is OK, 1 is ERROR.
        return new FwuEraseSectorResponse(new ByteStream(data).getUInt8());
    }

    /**
     * The single status byte is compared with FwuWritePageStatus codes.
     */
    public FwuWritePageResponse parseWritePageResponse(byte[] data) {
        return new FwuWritePageResponse(new ByteStream(data).getUInt8());
    }

    /**
     * The single status byte is compared with FwuUpgradeStatus codes.
     */
    public FwuUpgradeResponse parseUpgradeResponse(byte[] data) {
        return new FwuUpgradeResponse(new ByteStream(data).getUInt8());
    }

    /**
     * The status is exposed only through toString.
     */
    public FwuExitBleResponse parseExitBleResponse(byte[] data) {
        return new FwuExitBleResponse(new ByteStream(data).getUInt8());
    }

    /**
     * One UInt8 per version part, e.g. three for 1.4.0.
     */
    public FwuGenericVersionResponse parseGenericVersionResponse(byte[] data) {
        // The whole payload is read, so a 3-byte payload 01 04 00 yields the version {1, 4, 0}.
        return new FwuGenericVersionResponse(new ByteStream(data).getUInt8Array(data.length));
    }

    /**
     * The board name as UInt8 characters, zero-padded.
     */
    public FwuGenericHardwareResponse parseHardwareBoardResponse(byte[] data) {
        // Decodes the reply to genericHardwareRequest; the zero padding stays in the array.
        return new FwuGenericHardwareResponse(new ByteStream(data).getUInt8Array(data.length));
    }
}
