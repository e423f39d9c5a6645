/*
 * Stores a byte stream in a singly linked list of chunks addressed by absolute long positions, and
 * copies byte ranges out of it into sample buffers. Memory for a chunk comes from the slot pool
 * reached through allocator.third and is attached lazily by prepareWrite, which also links the
 * next empty node. readEncryptionAndData walks forward from a given chunk, parsing an optional
 * encryption header and an optional size-prefixed split before copying sample bytes, and returns
 * the chunk where reading stopped. discardTo hands the slots of consumed chunks back to the pool
 * and advances readHead, pulling peekChunk along when it lags behind.
 */
package unnamed;

import android.media.MediaCodec;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;

public final class ChunkedBufferQueue {
    /**
     * Source of memory slots: its third field is the registry holding the slot pool, its first a
     * slot-to-owner map, and its second the owner key recorded for each slot allocated here.
     */
    public final OutboxController allocator;
    public final int chunkSize;
    public final ByteReader scratch;
    /**
     * Oldest chunk still holding unread data; discardTo moves it forward and unlinks the nodes it
     * passes.
     */
    public ChunkNode readHead;
    /**
     * Chunk that receives new bytes; prepareWrite gives it a slot on first use.
     */
    public ChunkNode writeChunk;
    /**
     * Absolute position of the next byte to write; prepareWrite measures the space left in
     * writeChunk from it.
     */
    public long writePosition;
    /**
     * Chunk for reads that do not consume; discardTo pulls it forward whenever it points at a
     * released chunk.
     */
    public ChunkNode peekChunk;

    public ChunkedBufferQueue(OutboxController allocator) {
        this.allocator = allocator;
        int chunkSize;
        // The slot size is read under the allocator's lock, the same lock that discardTo and
        // prepareWrite take around pool access.
        synchronized (allocator) {
            chunkSize = ((AllocatorRegistry) allocator.third).slotPool.slotSize;
        }
        this.chunkSize = chunkSize;
        this.scratch = new ByteReader(32);
        // One empty node at position 0 starts the list, and all three cursors share it until
        // writing or discarding moves them apart.
        ChunkNode first = new ChunkNode(0L, this.chunkSize);
        this.readHead = first;
        this.peekChunk = first;
        this.writeChunk = first;
    }

    /**
     * Copies length bytes starting at an absolute position into target and returns the node
     * holding the next unread byte. The first loop skips nodes that end at or before the position.
     * Each pass of the second loop copies up to the end of the current node, reading the slot
     * array at position minus node start plus slot offset. Example: with a node spanning 0 to 100,
     * position 90 and length 30, it copies 10 bytes here and then 20 from the next node.
     */
    public static ChunkNode copyToBuffer(ChunkNode node, long position, ByteBuffer target, int length) {
        while (position >= node.end) {
            node = (ChunkNode) node.next;
        }
        while (length > 0) {
            int toCopy = Math.min(length, (int) (node.end - position));
            MemorySlot slot = (MemorySlot) node.slot;
            target.put(slot.data, (int) (position - node.start) + slot.offset, toCopy);
            length -= toCopy;
            position += toCopy;
            // The walk moves on only when the node is used up exactly, so after a read that ends
            // on a boundary the returned node is the following one.
            if (position == node.end) {
                node = (ChunkNode) node.next;
            }
        }
        return node;
    }

    /**
     * Same walk as copyToBuffer, but into a byte array, writing at index length minus remaining so
     * the bytes land in order from index 0.
     */
    public static ChunkNode copyToArray(ChunkNode node, long position, byte[] target, int length) {
        while (position >= node.end) {
            node = (ChunkNode) node.next;
        }
        int remaining = length;
        while (remaining > 0) {
            int toCopy = Math.min(remaining, (int) (node.end - position));
            MemorySlot slot = (MemorySlot) node.slot;
            System.arraycopy(slot.data, (int) (position - node.start) + slot.offset, target, length - remaining, toCopy);
            remaining -= toCopy;
            position += toCopy;
            if (position == node.end) {
                node = (ChunkNode) node.next;
            }
        }
        return node;
    }

    /**
     * Reads one sample starting at extras.offset. If flag 0x40000000 is set it first reads an
     * encryption header. If flag 0x10000000 is set it reads a 4-byte length that splits the rest
     * into sample data and supplemental data; otherwise all extras.size bytes go to buffer.data.
     * extras.offset and extras.size are advanced past every header consumed, and the returned
     * chunk lets the caller resume from where the last copy stopped.
     */
    public static ChunkNode readEncryptionAndData(ChunkNode chunk, InputSampleBuffer buffer, SampleExtras extras, ByteReader reader) {
        // encrypted sample: read the signal byte, IV and subsample layout first
        if (buffer.hasFlag(1073741824)) {
            long initialPosition = extras.offset;
            int subsampleCount = 1;
            reader.reset(1);
            ChunkNode array = copyToArray(chunk, initialPosition, reader.data, 1);
            long dataPosition = initialPosition + 1L;
            byte signalByte = reader.data[0];
            // The top bit of the signal byte selects subsample encryption and the low seven bits
            // give the IV length, so 0x88 means subsamples with an 8-byte IV.
            boolean subsampleEncryption = (signalByte & 0x80) != 0;
            int ivSize = signalByte & 0x7f;
            SampleCryptoInfo cryptoInfo = buffer.cryptoInfo;
            byte[] bArr = cryptoInfo.iv;
            // The IV array is kept at 16 bytes and zeroed first, so an IV shorter than 16 bytes is
            // padded with trailing zeros.
            if (bArr == null) {
                cryptoInfo.iv = new byte[16];
            } else {
                Arrays.fill(bArr, (byte) 0);
            }
            chunk = copyToArray(array, dataPosition, cryptoInfo.iv, ivSize);
            dataPosition += ivSize;
            if (subsampleEncryption) {
                reader.reset(2);
                chunk = copyToArray(chunk, dataPosition, reader.data, 2);
                dataPosition += 2L;
                subsampleCount = reader.readUnsignedShort();
            }
            int[] iArr = cryptoInfo.numBytesOfClearData;
            // Existing arrays are reused when long enough and may then be longer than
            // subsampleCount; numSubSamples tells the codec how many entries count.
            if (iArr == null || iArr.length < subsampleCount) {
                iArr = new int[subsampleCount];
            }
            int[] iArr2 = cryptoInfo.numBytesOfEncryptedData;
            if (iArr2 == null || iArr2.length < subsampleCount) {
                iArr2 = new int[subsampleCount];
            }
            if (subsampleEncryption) {
                // Each subsample entry is 6 bytes, a 2-byte clear length followed by a 4-byte
                // encrypted length, so 3 subsamples read 18 bytes.
                int subsampleDataLength = subsampleCount * 6;
                reader.reset(subsampleDataLength);
                chunk = copyToArray(chunk, dataPosition, reader.data, subsampleDataLength);
                dataPosition += subsampleDataLength;
                reader.setPosition(0);
                for (int i4 = 0; i4 < subsampleCount; i4++) {
                    iArr[i4] = reader.readUnsignedShort();
                    iArr2[i4] = reader.readUnsignedIntToInt();
                }
            } else {
                // Without subsamples the whole rest is encrypted: for a 100-byte sample with a
                // 1-byte signal and an 8-byte IV, 0 bytes are clear and 91 are encrypted.
                iArr[0] = 0;
                iArr2[0] = extras.size - (int) (dataPosition - extras.offset);
            }
            DecoderOutputBuffer decoderOutputBuffer = (DecoderOutputBuffer) extras.cryptoData;
            String buildInfo = PlatformUtil.BUILD_INFO;
            byte[] bArr2 = decoderOutputBuffer.key;
            byte[] bArr3 = cryptoInfo.iv;
            int mode = decoderOutputBuffer.mode;
            int encryptedBlocks = decoderOutputBuffer.encryptedBlocks;
            int clearBlocks = decoderOutputBuffer.clearBlocks;
            // The same values go into this wrapper and into the platform MediaCodec.CryptoInfo,
            // and the pattern is set from the encrypted and clear block counts.
            cryptoInfo.numSubSamples = subsampleCount;
            cryptoInfo.numBytesOfClearData = iArr;
            cryptoInfo.numBytesOfEncryptedData = iArr2;
            cryptoInfo.key = bArr2;
            cryptoInfo.iv = bArr3;
            cryptoInfo.mode = mode;
            cryptoInfo.encryptedBlocks = encryptedBlocks;
            cryptoInfo.clearBlocks = clearBlocks;
            MediaCodec.CryptoInfo cryptoInfo2 = cryptoInfo.frameworkCryptoInfo;
            cryptoInfo2.numSubSamples = subsampleCount;
            cryptoInfo2.numBytesOfClearData = iArr;
            cryptoInfo2.numBytesOfEncryptedData = iArr2;
            cryptoInfo2.key = bArr2;
            cryptoInfo2.iv = bArr3;
            cryptoInfo2.mode = mode;
            ModelSelector modelSelector = cryptoInfo.patternHolder;
            MediaCodec.CryptoInfo.Pattern pattern = (MediaCodec.CryptoInfo.Pattern) modelSelector.pattern;
            pattern.set(encryptedBlocks, clearBlocks);
            ((MediaCodec.CryptoInfo) modelSelector.frameworkInfo).setPattern(pattern);
            // The header bytes are removed from the sample window: with offset 1000 and 9 header
            // bytes, the offset becomes 1009 and the size drops by 9.
            long offset = extras.offset;
            int bytesRead = (int) (dataPosition - offset);
            extras.offset = offset + bytesRead;
            extras.size -= bytesRead;
        }
        // sample carries supplemental data after a 4-byte size prefix
        if (buffer.hasFlag(268435456)) {
            reader.reset(4);
            ChunkNode chunk3 = copyToArray(chunk, extras.offset, reader.data, 4);
            // The prefix gives the length of the main sample data, and whatever follows it is
            // supplemental. Example: a size of 110 leaves 106 after the prefix, and a length of
            // 100 sends 100 bytes to buffer.data and 6 to supplementalData.
            int sampleSize = reader.readUnsignedIntToInt();
            extras.offset += 4L;
            extras.size -= 4;
            buffer.ensureCapacity(sampleSize);
            ChunkNode chunk4 = copyToBuffer(chunk3, extras.offset, buffer.data, sampleSize);
            extras.offset += sampleSize;
            int remaining = extras.size - sampleSize;
            extras.size = remaining;
            Buffer supplemental = buffer.supplementalData;
            // The supplemental buffer is reused and cleared when it is large enough; otherwise it
            // is replaced with a new one of exactly the remaining size.
            if (supplemental != null && supplemental.capacity() >= remaining) {
                ((Buffer) buffer.supplementalData).clear();
            } else {
                buffer.supplementalData = ByteBuffer.allocate(remaining);
            }
            return copyToBuffer(chunk4, extras.offset, buffer.supplementalData, extras.size);
        }
        buffer.ensureCapacity(extras.size);
        return copyToBuffer(chunk, extras.offset, buffer.data, extras.size);
    }

    /**
     * Releases every chunk that ends at or before absolute position j, with -1 meaning release
     * nothing. For each chunk, the slot goes back to the pool's free array under the allocator
     * lock and then the pool lock, and releaseCodec is told about it. The node's slot and next
     * links are then cleared before readHead moves on. Example: with chunks ending at 100 and 200
     * and j = 150, only the first is released.
     */
    public final void discardTo(long j) {
        if (j != -1L) {
            ChunkNode block;
            while (true) {
                block = this.readHead;
                if (j < block.end) {
                    break;
                }
                OutboxController allocator = this.allocator;
                MemorySlot slot = (MemorySlot) block.slot;
                synchronized (allocator) {
                    SlotPool slotPool = ((AllocatorRegistry) allocator.third).slotPool;
                    synchronized (slotPool) {
                        ((MemorySlot[]) slotPool.freeSlots)[slotPool.freeCount++] = slot;
                        slotPool.allocatedCount--;
                    }
                    allocator.releaseCodec(slot);
                }
                ChunkNode head = this.readHead;
                head.slot = null;
                ChunkNode next = (ChunkNode) head.next;
                head.next = null;
                this.readHead = next;
            }
            // peekChunk may still point at a node just released, so it is moved up to the new
            // readHead rather than staying on a detached node.
            if (this.peekChunk.start < block.start) {
                this.peekChunk = block;
            }
        }
    }

    /**
     * Makes sure writeChunk has memory and returns how many of the i requested bytes fit before
     * its end. On first use it allocates a slot from the pool, records the slot against the owner
     * key in allocator.first, and bumps the owner's counter when one exists. It then links a fresh
     * node starting at writeChunk.end. Example: with writeChunk ending at 4096, writePosition 4000
     * and i = 500, it returns 96.
     */
    public final int prepareWrite(int i) {
        ChunkNode node = this.writeChunk;
        if (node.slot == null) {
            OutboxController outboxController = this.allocator;
            MemorySlot slot;
            synchronized (outboxController) {
                slot = ((AllocatorRegistry) outboxController.third).slotPool.allocate();
                ((HashMap) outboxController.first).put(slot, (OwnerKey) outboxController.second);
                SlotCounter counter = (SlotCounter) ((AllocatorRegistry) outboxController.third).entries.get((OwnerKey) outboxController.second);
                if (counter != null) {
                    synchronized (counter) {
                        counter.count++;
                    }
                }
            }
            ChunkNode nextNode = new ChunkNode(this.writeChunk.end, this.chunkSize);
            node.slot = slot;
            node.next = nextNode;
        }
        return Math.min(i, (int) (this.writeChunk.end - this.writePosition));
    }
}
