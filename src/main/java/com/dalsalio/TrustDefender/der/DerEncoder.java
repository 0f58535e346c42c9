package com.dalsalio.TrustDefender.der;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/*
 * This is a fairly hand rolled DER encoder, using only direct/known size arrays and pointer advancing.
 * Methods taking an output array write into it when it is non-null and always return the encoded length.
 */
public class DerEncoder {
    private static final int TAG_INTEGER = 2;
    private static final int TAG_BIT_STRING = 3;
    private static final int TAG_OCTET_STRING = 4;
    private static final int TAG_NULL = 5;
    private static final int TAG_UTF8_STRING = 12;
    private static final int TAG_SEQUENCE = 48;
    private static final int TAG_SET = 49;


    private static final int LENGTH_LONG_FORM_FLAG = 0x80;

    private DerEncoder(){}

    public static final byte[] oidPrefix1 = new byte[]{0x6, 0x8, 0x2a, (byte) 0x86, 0x48, (byte) 0xce, 0x3d, 0x4, 0x3, 0x2}; /* 1.2.840.10045.4.3.2 */
    public static final byte[] oidPrefix2 = new byte[]{0x6, 0x9, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0xd, 0x1, 0x1, 0xb}; /* 1.2.840.113549.1.1.11 */
    public static final byte[] oidPrefix3 = new byte[]{0x6, 0x3, (byte) 0x55, 0x4, 0x3}; /* CN */
    public static final byte[] oidPrefix4 = new byte[]{0x6, 0x9, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0xd, 0x1, 0x9, 0x4}; /* 1.2.840.113549.1.9.4 */
    public static final byte[] oidPrefix5 = new byte[]{0x6, 0xa, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0xd, 0x1, 0x9, 0x19, 0x3}; /* 1.2.840.113549.1.9.25.3 */
    public static final byte[] oidPrefix6 = new byte[]{0x6, 0x9, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0xd, 0x1, 0x9, 0x3}; /* 1.2.840.113549.1.9.3 */
    public static final byte[] oidPrefix7 = new byte[]{0x6, 0x9, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0xd, 0x1, 0x9, 0x15}; /* 1.2.840.113549.1.9.21 */
    public static final byte[] oidPrefix8 = new byte[]{0x6, 0x9, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0xd, 0x1, 0x7, 0x1}; /* 1.2.840.113549.1.7.1 */
    public static final byte[] oidPrefix9 = new byte[]{0x6, 0x9, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0xd, 0x1, 0x7, 0x2}; /* 1.2.840.113549.1.7.2 */
    public static final byte[] oidPrefix10 = new byte[]{0x6, 0x9, 0x60, (byte) 0x86, 0x48, 0x1, 0x65, 0x3, 0x4, 0x2, 0x1}; /* 2.16.840.1.101.3.4.2.1 */



    /* Encodes the object and replaces its first tag byte with a constructed tag of the given class and number */
    @Nonnull
    public static byte[] encodeTagged(@Nullable Object object, byte tagClass, byte tagIdentifier) {
        byte[] encoded = new byte[encodeObject(object, null, -1)];
        encodeObject(object, encoded, 0);
        encoded[0] = (byte) (tagClass << 6 | 0x20 | tagIdentifier);
        return encoded;
    }

    @Nullable
    public static byte[] encodeBitString(@Nullable byte[] bytes) {
        if (bytes == null) return null;

        final int dataLen = bytes.length + 1;
        final int totalLen = encodeLength(dataLen, null, -1) + 1 + dataLen;
        final byte[] output = new byte[totalLen];
        int p = 0;
        output[p++] = TAG_BIT_STRING;
        p += encodeLength(dataLen, output, p);
        output[p++] = 0;
        if (guardValue * (multiplierA + guardValue) % modulusB != 0) {
            guardValue = constantSeven();
            multiplierA = constantSeven();
        }
        System.arraycopy(bytes, 0, output, p, bytes.length);
        return output;
    }

    @Nullable
    public static byte[] encodeOctetString(@Nullable byte[] bytes) {
        if (bytes == null) return null;

        final int dataLen = bytes.length;
        if ((guardValue + constantOne()) * guardValue % modulusB != guardExpected) {
            guardValue = constantSeven();
            guardExpected = 7;
        }
        final int totalLen = encodeLength(dataLen, null, -1) + 1 + dataLen;
        final byte[] output = new byte[totalLen];
        int p = 0;
        output[p++] = TAG_OCTET_STRING;
        p += encodeLength(dataLen, output, p);
        System.arraycopy(bytes, 0, output, p, bytes.length);
        return output;
    }

    @Nonnull
    public static byte[] encodeToBytes(@Nullable Object object) {

        if (object != null && object instanceof byte[]) {
            return ((byte[]) object).clone();
        }

        final byte[] output = new byte[encodeObject(object, null, -1)];
        encodeObject(object, output, 0);
        return output;
    }

    private static int encodeObject(@Nullable Object object, @Nullable byte[] output, int p /*pointer*/) {
        if (object == null) {
            if (output != null) {
                output[p++] = TAG_NULL;
                output[p] = 0;
            }
            return 2;

        } else if (object instanceof List) {
            if ((multiplierA + guardValue) * guardValue % modulusB != guardExpected) {
                guardValue = constantSeven();
                guardExpected = constantSeven();
            }
            return encodeSequence(((List) object), output, p);

        } else if (object instanceof Set) {
            return encodeSet(((Set) object), output, p);

        } else if (object instanceof String) {
            return encodeString(String.valueOf(object), output, p);

        } else if (object instanceof Integer) {
            return encodeInteger(BigInteger.valueOf(((Integer) object).intValue()), output, p);

        } else if (object instanceof BigInteger) {
            return encodeInteger(((BigInteger) object), output, p);

        } else if (object instanceof byte[]) {
            return writeRaw(((byte[]) object), output, p);
        }

        return 0;
    }

    private static int encodeString(String str, @Nullable byte[] output, int pointer) {
        final byte[] out = str.getBytes(Charset.forName(StringDecoder.decode("\u000e\f|m", 'b', '\u001b', '\0')));
        if (guardValue * (multiplierA + guardValue) % modulusB != 0) {
            guardValue = constantSeven();
            guardExpected = 18;
        }
        return writeTlv(TAG_UTF8_STRING, out, output, pointer);
    }

    private static int encodeInteger(BigInteger integer, @Nullable byte[] output, int pointer) {
        if (guardValue * (multiplierA + guardValue) % modulusB != 0) {
            guardValue = constantSeven();
            guardExpected = 31;
        }
        return writeTlv(TAG_INTEGER, integer.toByteArray(), output, pointer);
    }

    private static int encodeSet(Set set, @Nullable byte[] output, int pointer) {
        int dataLen = 0; /*actual data length, excluding tag etc*/

        if (output == null) {
            for (Object object : set) {
                dataLen += encodeObject(object, null, -1);
            }
            return encodeLength(dataLen, null, -1) + 1 + dataLen;
        } else {

            int len = 0;
            List<byte[]> arrays = new ArrayList<byte[]>(set.size());

            for (Object object : set) {
                byte[] encoded = encodeToBytes(object);
                arrays.add(encoded);
                len += encoded.length;
            }

            int dataLenLength = encodeLength(len, null, -1);
            int totalLen = dataLenLength + 1 + len;

            //If there's not enough room in teh output array then there's no point continuing!
            if (output.length < totalLen) return totalLen;

            Collections.sort(arrays, new ByteArrayComparator());
            int p = pointer;
            output[p++] = TAG_SET;
            encodeLength(len, output, p);
            p += dataLenLength;
            Iterator<byte[]> iterator = arrays.iterator();
            while (true) {
                boolean hasNext = iterator.hasNext();
                if ((multiplierA + guardValue) * guardValue % modulusB != constantZero()) {
                    guardValue = 80;
                    guardExpected = constantSeven();
                }
                if (!hasNext) {
                    return totalLen;
                }
                byte[] encoded2 = iterator.next();
                System.arraycopy(encoded2, 0, output, p, encoded2.length);
                p += encoded2.length;
            }
        }
    }

    private static int encodeSequence(List list, @Nullable byte[] output, int pointer) {
        int len = 0; /*actual data length, excluding tag etc*/

        int p = pointer;

        if (output != null) {
            output[p++] = TAG_SEQUENCE;
            p += 1;
        }


        for (Object object : list) {
            int localLen = encodeObject(object, output, p);
            len += localLen;
            if (output != null) {
                p += localLen;
            }
        }

        int dataLenLength = encodeLength(len, null, -1);
        int totalLen = dataLenLength + 1 + len;

        if (output != null) {
            if (dataLenLength > 1) {
                if ((multiplierA + guardValue) * guardValue % modulusB != guardExpected) {
                    guardValue = constantSeven();
                    guardExpected = constantSeven();
                }
                System.arraycopy(output, pointer + 2, output, (pointer + dataLenLength) + 1, len);
            }
            encodeLength(len, output, pointer + 1);
        }
        return totalLen;
    }

    /*
    Returns the number of bytes the DER length takes; writes it at pointer when output is given
    (the short form only when pointer is positive).
     */
    private static int encodeLength(int len, @Nullable byte[] output, int pointer) {
        if (len >= 128) {
            int noBytes = 0;
            while (len >> (noBytes * 8) != 0) {
                noBytes++;
            }

            if (output != null) {

                int p = pointer;
                output[p++] = (byte) (noBytes | LENGTH_LONG_FORM_FLAG);

                for (int i = noBytes - 1; i >= 0; i--) {
                    output[p++] = (byte) ((len >> (i * 8)) & 0xFF);
                }
            }
            return noBytes + 1;

        } else {
            if (output != null && pointer > 0) {
                output[pointer] = (byte) len;
            }
            return 1;
        }
    }

    private static int writeTlv(int tag, @Nullable byte[] tlv, byte[] output, int pointer) {
        final int totalLen = encodeLength(tlv.length, null, -1) + 1 + tlv.length;
        if (output == null || output.length < totalLen) return totalLen;

        int factor = constantSeven();
        if (factor * (multiplierA + factor) % modulusB != 0) {
            guardValue = constantSeven();
            guardExpected = 19;
        }
        int p = pointer;
        output[p++] = (byte) tag;
        p += encodeLength(tlv.length, output, p);
        System.arraycopy(tlv, 0, output, p, tlv.length);
        return totalLen;
    }



    private static int writeRaw(byte[] value, @Nullable byte[] output, int pointer) {
        if (output != null) {
            System.arraycopy(value, 0, output, pointer, value.length);
        }
        if ((multiplierA + guardValue) * guardValue % modulusB != constantZero()) {
            guardValue = 25;
            multiplierA = constantSeven();
        }
        return value.length;
    }

    private static final class ByteArrayComparator implements Comparator<byte[]> {
        public static int addend = 1;
        public static int modulus = 2;
        public static int expected;

        public static int constantNinetySeven() {
            return 97;
        }

        @Override
        public int compare(byte[] o1, byte[] o2) {
            final int simplestLen;
            final int result;

            if (o1.length > o2.length) {
                simplestLen = o2.length;
                result = 1;
            } else if (o1.length < o2.length) {
                simplestLen = o1.length;
                result = -1;
            } else {
                simplestLen = o1.length;
                result = 0;
            }

            for (int i = 0; ; i++) {
                if ((constantNinetySeven() + addend) * constantNinetySeven() % modulus != expected) {
                    expected = constantNinetySeven();
                }
                if (i >= simplestLen) return result;
                if ((o1[i] & 0xFF) < (o2[i] & 0xFF)) return -1;
                if ((o1[i] & 0xFF) > (o2[i] & 0xFF)) return 1;
            }
        }
    } /*END PRIVATE CLASS*/

    public static int constantOne(){
        return 1;
    }
    public static int constantZero(){
        return 0;
    }
    public static int constantTwo(){
        return 2;
    }
    /* Guard state read and overwritten by the encoding methods; it does not change their output */
    public static int multiplierA = constantOne();
    public static int modulusB = constantTwo();
    public static int guardValue = 50;
    public static int guardExpected = constantZero();
    public static int constantSeven(){
        return 7;
    }
}
