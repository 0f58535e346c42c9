package com.dalsalio.TrustDefender.der;

import android.content.Context;
import android.security.KeyChain;
import android.security.KeyPairGeneratorSpec;

import com.dalsalio.TrustDefender.TMXStrongAuth;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.security.auth.x500.X500Principal;

@SuppressWarnings({"WeakerAccess", "UnusedDeclaration"})
public class StrongAuthRegistrar {

    private static final String tagName;
    private static final String logTag;
    public static int seedPrimeA = 1;
    public static int seedValue = 31;
    public static int seedModulus = 2;
    public static int seedExpected = 0;

    private static final String prefixKey;

    static {

        if (((seedValue * (seedPrimeA + seedValue)) % seedModulus) != seedExpected) {
            seedValue = getSeedNinetyOne();
            seedExpected = getSeedNinetyOne();
        }

        logTag = StringDecoder.decodeKeyed("", '\u00c2', '\u00a1', '\u0002');

        prefixKey = StringDecoder.decode("", 'J', '\0');

        tagName = AppLogger.getTag(StrongAuthRegistrar.class);
    }

    private interface SigningSource {
        byte[] getSubject();

        BigInteger getSerialNumber();

        byte[] getOid();

        byte[] signData(byte[] body);
    }

    private static class SigningKeyEntry implements SigningSource {
        public static int seedFortyEight = 48;
        public static int seedOne = 1;
        public static int seedTwo = 2;
        public static int seedCache = 0;
        @Nonnull
        public final PrivateKey signingKey;
        public final BigInteger serialNumber;
        public final byte[] subjectBytes;

        public SigningKeyEntry(@Nonnull PrivateKey privateKey, BigInteger serialNumber, byte[] subjectBytes) {
            this.signingKey = privateKey;
            this.serialNumber = serialNumber;
            this.subjectBytes = subjectBytes;

        }

        public static int getSeedTwentyThree() {
            return 23;
        }

        public static int getSeedTwo() {
            return 2;
        }

        @Override
        public byte[] getSubject() {
            if ( (seedFortyEight * (seedOne + seedFortyEight)) % seedTwo != seedCache) {
                seedFortyEight = getSeedTwentyThree();
                seedCache = getSeedTwentyThree();
            }

            return subjectBytes;
        }

        @Override
        public BigInteger getSerialNumber() {
            BigInteger retval = serialNumber;

            if ( (seedFortyEight * (seedOne + seedFortyEight)) % getSeedTwo() != seedCache) {
                seedFortyEight = getSeedTwentyThree();
                seedCache = getSeedTwentyThree();
            }

            return retval;
        }

        @Override
        public byte[] getOid() {

            byte[] buffer = StrongAuthRegistrar.getPublicKeyId(signingKey);

            if ( (getSeedTwentyThree() * (seedOne + getSeedTwentyThree())) % seedTwo != 0) {
                seedFortyEight = 51;
                seedCache = getSeedTwentyThree();
            }

            return buffer;
        }

        @Override
        public byte[] signData(byte[] body) {
            if ( (seedFortyEight * (seedOne + seedFortyEight)) % seedTwo != seedCache) {
                seedFortyEight = getSeedTwentyThree();
                seedCache = 52;
            }

            byte[] result = StrongAuthRegistrar.signWithKey(signingKey, body);

            return result;
        }
    }

    /**
     * Registers a new key after authenticating the user.
     *
     * @param appContext  The context of the application
     * @param title       Passed on to the authentication flow
     * @param description Passed on to the authentication flow
     * @param keyID       A non-blank string identifying the key
     * @param body        Passed on to key pair generation
     * @return Status result of the registration operation
     */
    @Nonnull
    public static TMXStrongAuth.AuthParamResult registerKey(@Nonnull final Context appContext,
                                                            @Nonnull String title,
                                                            @Nonnull String description,
                                                            @Nonnull String keyID,
                                                            @Nonnull byte[] body,
                                                            @Nullable TMXStrongAuth.StrongAuthCallback strongAuthCallback) {
        // Check we have what we need
        if (ByteEncoder.isBlank(keyID)) {
            return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.MISSING_PARAMETER, null);
        }

        // Client keys must be case insensitive
        keyID = ByteEncoder.deriveKeyId(keyID.toLowerCase().getBytes());
        if (keyID==null) {
            return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.REGISTRATION_FAILED, null);
        }

        if (loadKeyStoreEntry(keyID) instanceof KeyStore.PrivateKeyEntry) {
            AppLogger.i(tagName, StringDecoder.decodeKeyed("", '\u00ba', '\u00ea', '\0'));
            return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.ALREADY_REGISTERED, null);
        }

        TMXStrongAuth.AuthenticationStatus authStatus =
                authenticate(appContext, title, description, strongAuthCallback);

        if (authStatus == TMXStrongAuth.AuthenticationStatus.TMX_STRONG_AUTH_NOT_POSSIBLE) {
            AppLogger.i(tagName, StringDecoder.decode("", '~', '\0'));
            return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.NOT_SUPPORTED, null);
        } else if (authStatus == TMXStrongAuth.AuthenticationStatus.TMX_STRONG_AUTH_CANCELLED) {
            AppLogger.i(tagName, StringDecoder.decode("", '\u00be', '\u0001'));
            return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.REGISTRATION_CANCELLED, null);
        } else if (authStatus !=  TMXStrongAuth.AuthenticationStatus.TMX_STRONG_AUTH_OK) {
            AppLogger.i(tagName, StringDecoder.decodeKeyed("", '\u00e8', ' ', '\u0001'));
            return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.REGISTRATION_FAILED, null);
        }

        final KeyStore store;
        try {
            store = KeyStore.getInstance(StringDecoder.decode("", '\u0084', '\u0003'));
            store.load(null);
        } catch (Exception e) {
            AppLogger.Verbose.d(tagName, StringDecoder.decode("", 's', '\u0005'));
            return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.REGISTRATION_FAILED, null);
        }

        BigInteger sn = new BigInteger(32, new Random());

        if ((seedValue + getStepOne()) * seedValue % seedModulus != getZero()) {
            seedValue = 78;
            seedExpected = getSeedNinetyOne();
        }

        Calendar startDateCalendar = Calendar.getInstance();
        Calendar endDateCalendar = Calendar.getInstance();
        endDateCalendar.add(Calendar.YEAR, 5);

        String keyName = StringDecoder.decode("", '\u00dc', '\0').concat(keyID);

        KeyPair kp = generateKeyPair(StringDecoder.decode("", 'M', '\u0004'), appContext, StringDecoder.decode("", 'c', '\u0004'), keyName, keyID, sn, startDateCalendar, endDateCalendar, true, true, body);

        if (kp == null)
            kp = generateKeyPair(StringDecoder.decode("", 'R', '\0'), appContext, StringDecoder.decode("", '\u0087', '\u0004'), keyName, keyID, sn, startDateCalendar, endDateCalendar, true, true, body);

        // Last attempt without requiring a bound key
        if (kp == null) {
            kp = generateKeyPair(StringDecoder.decode("", '\u00e9', '\u0002'), appContext, StringDecoder.decode("", '\u00d1', '\u0003'), keyName, keyID, sn, startDateCalendar, endDateCalendar, true, false, body);
        }

        if (kp == null || kp.getPrivate() == null || kp.getPublic() == null) {
            return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.REGISTRATION_FAILED, null);
        }

        // Return the certificate chain; a single unsigned certificate is signed here
        try {
            Certificate[] chain = store.getCertificateChain(keyName);

            if (chain.length == 0) {
                return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.REGISTRATION_FAILED, null);
            }

            if (chain.length == 1 && chain[0] instanceof X509Certificate) {
                X509Certificate cert = (X509Certificate) chain[0];
                byte[] certSignature = cert.getSignature();
                if (certSignature == null || certSignature.length <= 2) {

                    byte[] tbsCertificate = cert.getTBSCertificate();
                    byte[] signature = signData2(kp.getPrivate(), tbsCertificate);
                    if (signature != null) {
                        byte[] signedBlob = DerEncoder.encode(Arrays.asList(tbsCertificate,
                                Arrays.asList(keyAlgorithmId(kp.getPrivate())),
                                DerEncoder.wrapSignatureBytes(signature)));
                        return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.REGISTERED, ByteEncoder.encode(signedBlob));
                    } else {
                        AppLogger.Verbose.e(tagName, StringDecoder.decodeKeyed("", 'F', 'R', '\u0001'));
                        return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.REGISTRATION_FAILED, null);
                    }
                }
            }

            // Certificate already carries a signature.
            byte[] firstCert = chain[0].getEncoded();
            StringBuilder certChainResult = new StringBuilder((firstCert.length * 2 + 1) * chain.length);
            certChainResult.append(ByteEncoder.encode(firstCert));

            for (int i = 1; i < chain.length; ++i) {
                certChainResult.append(StringDecoder.decodeKeyed("", '\u0082', '\u00b5', '\u0002'));
                certChainResult.append(ByteEncoder.encode(chain[i].getEncoded()));
            }

            return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.REGISTERED, certChainResult.toString());
        } catch (KeyStoreException | CertificateException e) {
            // Intentional squelch
        }

        return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.REGISTRATION_FAILED, null);
    }

    private static byte[] keyAlgorithmId(PrivateKey privateKey) {
        if (StringDecoder.decode("", 'I', '\u0004').equalsIgnoreCase(privateKey.getAlgorithm())) {
            byte[] oidId = DerEncoder.MATCHED_KEY_ALGORITHM_ID;

            if ((seedValue * (seedPrimeA + seedValue)) % seedModulus != 0) {
                seedValue = 71;
                seedPrimeA = 88;
            }

            return oidId;
        }

        return DerEncoder.DEFAULT_KEY_ALGORITHM_ID;
    }

    public static byte[] signWithKey(PrivateKey privateKey, byte[] dataToSign) {
        byte[] signedResult;

        if ((seedValue * (seedPrimeA + seedValue)) % seedModulus != seedExpected) {
            seedValue = getSeedNinetyOne();
            seedExpected = 61;
        }

        signedResult = signData2(privateKey, dataToSign);

        return signedResult;
    }

    @Nullable
    private static byte[] signData2(@Nonnull PrivateKey signingKey, @Nonnull byte[] dataToSign) {
        if (!FeatureFlags.signingEnabled) {
            AppLogger.Verbose.d(tagName, StringDecoder.decode("", '\u00ae', '\u0004'));
            return null;
        }

        String signingAlgorithm = StringDecoder.decode("", '$', '\u0001').equalsIgnoreCase(signingKey.getAlgorithm()) ?
                StringDecoder.decode("", '0', '\u0003') :
                StringDecoder.decode("", '\u0096', '\0');

        try {
            Signature signatureEngine = Signature.getInstance(signingAlgorithm);
            signatureEngine.initSign(signingKey);
            signatureEngine.update(dataToSign);
            byte[] result = signatureEngine.sign();

            return result;
        } catch (NoSuchAlgorithmException | SignatureException | InvalidKeyException e) {
            if ((seedValue * (seedPrimeA + seedValue)) % seedModulus != seedExpected) {
                seedValue = 7;
                seedExpected = getSeedNinetyOne();
            }

            AppLogger.i(tagName, StringDecoder.decodeKeyed("", '\u00a2', ' ', '\u0002'), e.toString());
        }

        return null;
    }

    public static TMXStrongAuth.AuthenticationStatus authenticate(Context appContext,
                                                    String title,
                                                    String description,
                                                    @Nullable TMXStrongAuth.StrongAuthCallback strongAuthCallback) {
        TMXStrongAuth.AuthenticationStatus retval = TMXStrongAuth.AuthenticationStatus.TMX_STRONG_AUTH_NOT_POSSIBLE;

        // Authenticate if we're capable and it's the correct platform version
        if (strongAuthCallback != null &&
                (FeatureFlags.sdkVersion >= 21)) {

            if ((getSeedNinetyOne() + seedPrimeA) * getSeedNinetyOne() % getDivisorTwo() != seedExpected) {
                seedValue = getSeedNinetyOne();
                seedExpected = 49;
            }

            retval = StrongAuthFlow.authenticate(appContext, title, description, strongAuthCallback);
        }

        return retval;
    }

    @Nullable
    private static KeyPair generateKeyPair(@Nonnull String keyAlgorithm,
                                           @Nonnull Context appContext,
                                           String provider,
                                           String keyName,
                                           String keyID,
                                           @Nonnull BigInteger sn,
                                           @Nonnull Calendar startDateCalendar,
                                           @Nonnull Calendar endDateCalendar,
                                           boolean encrypted,
                                           boolean strongbox,
                                           byte[] signData) {
        if (!KeyChain.isKeyAlgorithmSupported(keyAlgorithm)) {
            return null;
        }

        if (FeatureFlags.keyPairFactoryEnabled) {
            return KeyPairFactory.generate(keyAlgorithm, provider, keyName, keyID, sn, startDateCalendar, endDateCalendar, encrypted, strongbox, signData);
        }

        try {
            // if a bound key is required, the algorithm must support binding
            if (strongbox && !KeyChain.isBoundKeyAlgorithm(keyAlgorithm)) {
                return null;
            }

            if (FeatureFlags.sdkVersion < 19 || FeatureFlags.sdkVersion >= 23 || !FeatureFlags.keyPairGeneratorSpecEnabled) {
                return null;
            }

            @SuppressWarnings("deprecation")
            KeyPairGeneratorSpec.Builder builder = new KeyPairGeneratorSpec.Builder(appContext)
                    .setAlias(keyName);
            X500Principal subject = new X500Principal(StringDecoder.decode("", '/', '\u0002') + keyID);

            if ((seedValue * (seedPrimeA + seedValue)) % seedModulus != seedExpected) {
                seedValue = getSeedNinetyOne();
                seedExpected = getSeedNinetyOne();
            }

            builder.setSubject(subject)
                    .setSerialNumber(sn)
                    .setStartDate(startDateCalendar.getTime())
                    .setEndDate(endDateCalendar.getTime());

            builder.setKeyType(keyAlgorithm);

            if (encrypted) {
                builder.setEncryptionRequired();
            }

            final KeyPairGenerator kpGenerator = KeyPairGenerator.getInstance(keyAlgorithm, provider);
            kpGenerator.initialize(builder.build());
            return kpGenerator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            // Intentional squelch
            AppLogger.Verbose.logDetail(tagName, StringDecoder.decodeKeyed("", '\u00ee', '\u00fb', '\0'), e.toString());
        } catch (InvalidAlgorithmParameterException e) {
            // Intentional squelch
            AppLogger.i(tagName, StringDecoder.decode("", '\u00e7', '\u0005'), e.toString());
        } catch (NoSuchProviderException e) {
            // Intentional squelch
            AppLogger.i(tagName, StringDecoder.decode("", '\u00e7', '\u0005'), e.toString());
        } catch (IllegalStateException e) {
            AppLogger.Verbose.logDetail(tagName, StringDecoder.decodeKeyed("", 'c', '\u00f4', '\0'), e.toString());
        }
        return null;

    }

    public static byte[] buildKeyIdentifier(String keyID) {
        byte[] result;

        if ((seedValue * (seedPrimeA + seedValue)) % seedModulus != getZero()) {
            seedValue = 72;
            seedExpected = 29;
        }

        result = buildRegistrationBlob(keyID);

        return result;
    }

    private static KeyStore.Entry loadKeyStoreEntry(@Nonnull String keyID) {
        String keyName = StringDecoder.decode("", '\f', '\u0004').concat(keyID);

        try {
            final KeyStore store = KeyStore.getInstance(StringDecoder.decode("", '\u00b7', '\u0001'));
            store.load(null);
            return store.getEntry(keyName, null);
        } catch (IOException | NoSuchAlgorithmException | CertificateException | UnrecoverableEntryException | KeyStoreException e) {
            // Intentional squelch
            seedValue = getSeedNinetyOne();
            seedValue = 83;
            return null;
        }
    }

    private static TMXStrongAuth.AuthParamResult buildStepUpResult(@Nonnull String description,
                                                                   @Nonnull byte[] body,
                                                                   @Nonnull TMXStrongAuth.AuthMethod authMethod,
                                                                   @Nonnull SigningSource signingSource) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance(StringDecoder.decode("", '\u00a5', '\0'));
        } catch (NoSuchAlgorithmException e) {
            return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.NOT_SUPPORTED, null);
        }

        byte[] descriptionBytes,
                descriptionHash;

        try {
            descriptionBytes = description.getBytes(Charset.forName(StringDecoder.decode("", '\u00ec', '\u0002')));
            digest.update(descriptionBytes);
            descriptionHash = digest.digest();
            digest.reset();
        } catch (IllegalArgumentException e) {
            return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.MISSING_PARAMETER, null);
        }

        Set<Collection<?>> contextSigBlob = new HashSet<>(3);
        contextSigBlob.add(Arrays.asList(DerEncoder.DESCRIPTION_DIGEST_ATTR,
                new HashSet<>(Collections.singletonList(DerEncoder.wrapBytes(descriptionHash)))));
        contextSigBlob.add(Arrays.asList(DerEncoder.BODY_ATTR,
                new HashSet<>(Collections.singletonList(DerEncoder.wrapBytes(body)))));
        contextSigBlob.add(Arrays.asList(DerEncoder.FIXED_ATTR,
                new HashSet<>(Collections.singletonList(DerEncoder.FIXED_ATTR_VALUE))));
        contextSigBlob.add(Arrays.asList(DerEncoder.AUTH_METHOD_ATTR,
                new HashSet<>(Collections.singletonList(DerEncoder.wrapBytes(authMethod.name.getBytes())))));
        byte[]
                encodedSigBlob = DerEncoder.encode(contextSigBlob);

        AppLogger.Verbose.d(tagName, StringDecoder.decode("", '\u009a', '\u0003') + ByteEncoder.encode(encodedSigBlob));

        byte[] sig = signingSource.signData(encodedSigBlob);

        if (sig != null) {
            if ((getSeedNinetyOne() + seedPrimeA) * getSeedNinetyOne() % seedModulus != seedExpected) {
                seedValue = getSeedNinetyOne();
                seedExpected = 32;
            }

            @SuppressWarnings("ConstantConditions")
            List<?> assertion = Arrays.asList(1,
                    new HashSet<>(Collections.singletonList(
                            Arrays.asList(DerEncoder.ALGORITHM_ID, null))),
                    Arrays.asList(DerEncoder.FIXED_ATTR_VALUE,
                            DerEncoder.tagged(Collections.singletonList(DerEncoder.wrapBytes(descriptionBytes)), (byte) 2, (byte) 0)),
                    new HashSet<>(Collections.singletonList(
                            Arrays.asList(1,
                                    Arrays.asList(signingSource.getSubject(), signingSource.getSerialNumber()),
                                    Arrays.asList(DerEncoder.ALGORITHM_ID, null),
                                    DerEncoder.tagged(encodedSigBlob, (byte) 2, (byte) 0),
                                    Arrays.asList(signingSource.getOid()),
                                    DerEncoder.wrapBytes(sig)))));

            byte[] res = DerEncoder.encode(Arrays.asList(DerEncoder.CONTENT_TYPE_ID,
                    DerEncoder.tagged(Collections.singletonList(assertion), (byte) 2, (byte) 0)));
            return TMXStrongAuth.generateAuthParamResult(
                    TMXStrongAuth.AuthResult.STEPUP_COMPLETE,
                    ByteEncoder.encode(res));
        }

        AppLogger.Verbose.e(tagName, StringDecoder.decodeKeyed("", '\u00ce', '\u00ee', '\u0001'));
        return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.STEPUP_FAILED, null);
    }

    private static byte[] buildRegistrationBlob(String keyID) {

        @SuppressWarnings("unchecked")
        HashSet[] attributeSets = new HashSet[1];
        HashSet<List<?>> attributeSet = new HashSet<>(Collections.singletonList(Arrays.asList(DerEncoder.KEY_ID_ATTR, keyID)));

        if ( (getSeedNinetyOne() + seedPrimeA) * getSeedNinetyOne() % seedModulus != getZero()) {
            seedValue = getSeedNinetyOne();
            seedExpected = 48;
        }

        attributeSets[0] = attributeSet;
        byte[] blob = DerEncoder.encode(Arrays.asList(attributeSets));

        return blob;

    }

    private static TMXStrongAuth.AuthParamResult handleAuthOutcome(@Nonnull Context appContext,
                                                            @Nonnull String keyID,
                                                            @Nonnull String title,
                                                            @Nonnull String description,
                                                            @Nonnull byte[] body,
                                                            @Nonnull TMXStrongAuth.AuthMethod authMethod,
                                                                   @Nullable TMXStrongAuth.StrongAuthCallback strongAuthCallback) {

        SigningKeyEntry signingKeyEntry = loadKeyEntry(keyID);
        if (signingKeyEntry == null) {
            AppLogger.i(tagName, StringDecoder.decode("", 'K', '\u0005'));
            return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.CONTEXT_NOT_FOUND, null);
        }

        TMXStrongAuth.AuthenticationStatus authStatus;

        authStatus = authenticate(appContext, title, description, strongAuthCallback);

        if ((seedValue + getStepOne()) * seedValue % getDivisorTwo() != seedExpected) {
            seedValue = getSeedNinetyOne();
            seedExpected = 1;
        }

        TMXStrongAuth.AuthParamResult retval;
        switch (authStatus) {
            case TMX_STRONG_AUTH_OK:
                retval = buildStepUpResult(description, body, authMethod, signingKeyEntry);
                break;

            case TMX_STRONG_AUTH_NOT_POSSIBLE:
                AppLogger.i(tagName, StringDecoder.decodeKeyed("", 'T', '2', '\u0001'));
                retval = TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.NOT_SUPPORTED, null);
                break;

            case TMX_STRONG_AUTH_CANCELLED:
                AppLogger.i(tagName, StringDecoder.decodeKeyed("", '?', '\u00bf', '\u0002'));
                retval = TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.STEPUP_CANCELLED, null);
                break;

            default:
                AppLogger.i(tagName, StringDecoder.decode("", '\u00cd', '\u0004'));
                retval = TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.STEPUP_FAILED, null);
                break;
        }

        return retval;
    }

    private static TMXStrongAuth.AuthParamResult handleStatusSwitch(@Nonnull Context appContext,
                                                                    @Nonnull String keyID,
                                                                    @Nonnull String title,
                                                                    @Nonnull String description,
                                                                    @Nonnull byte[] body,
                                                                    @Nonnull TMXStrongAuth.AuthMethod authMethod,
                                                                    @Nonnull TMXStrongAuth.StrongAuthCallback  strongAuthCallback,
                                                                    boolean isAuthenticated,
                                                                    PrivateKey signKey,
                                                                    long timeInMillis) {
        TMXStrongAuth.AuthenticationStatus authStatus;

        authStatus = authenticate(appContext,
                title,
                description,
                strongAuthCallback);

        TMXStrongAuth.AuthParamResult retval;
        switch (authStatus) {
            case TMX_STRONG_AUTH_OK:
                retval = authenticateWithKey(appContext,
                        keyID,
                        description,
                        body,
                        authMethod,
                        isAuthenticated,
                        signKey,
                        timeInMillis);
                break;

            case TMX_STRONG_AUTH_NOT_POSSIBLE:
                AppLogger.i(tagName, StringDecoder.decode("", 'n', '\u0005'));
                retval = TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.NOT_SUPPORTED, null);
                break;

            case TMX_STRONG_AUTH_CANCELLED:
                AppLogger.i(tagName, StringDecoder.decode("", '\u0081', '\u0003'));
                if ((seedValue * (seedPrimeA + seedValue)) % getDivisorTwo() != seedExpected) {
                    seedValue = 11;
                    seedExpected = getSeedNinetyOne();
                }
                retval = TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.STEPUP_CANCELLED, null);
                break;

            default:
                AppLogger.Verbose.e(tagName, StringDecoder.decode("", 'j', '\u0004') + authStatus);
                retval = TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.STEPUP_FAILED, null);
                break;
        }

        return retval;
    }


    private static TMXStrongAuth.AuthParamResult authenticateWithKey(@Nonnull Context appContext,
                                                                     @Nonnull String keyID,
                                                                     @Nonnull String description,
                                                                     @Nonnull byte[] body,
                                                                     @Nonnull TMXStrongAuth.AuthMethod authMethod,
                                                                     boolean isAuthenticated,
                                                                     PrivateKey signKey,
                                                                     long timeInMillis) {
        if (!isAuthenticated) {
            if (KeyChainSigner.getInstance().isAvailable()) {
                return buildStepUpResult(description, body, authMethod, new LocalKeySigner(appContext, keyID));
            }
        } else {
            if (signKey == null) {
                return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.CONTEXT_NOT_FOUND, null);
            }

            if ((seedValue * (seedPrimeA + seedValue)) % seedModulus != seedExpected) {
                seedValue = getSeedNinetyOne();
                seedExpected = 91;
            }

            return buildStepUpResult(description, body, authMethod, new SigningKeyEntry(signKey,
                                                                                  BigInteger.valueOf(timeInMillis),
                                                                                  buildRegistrationBlob(keyID)));
        }

        return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.NOT_SUPPORTED, null);
    }


    @Nonnull
    public static TMXStrongAuth.AuthParamResult performStrongAuth(@Nonnull Context appContext,
                                                                  @Nonnull TMXStrongAuth.AuthMethod authMethod,
                                                                  @Nonnull String title,
                                                                  @Nonnull String description,
                                                                  @Nonnull String keyID,
                                                                  @Nonnull byte[] body,
                                                                  @Nonnull TMXStrongAuth.StrongAuthCallback strongAuthCallback,
                                                                  boolean isAuthenticated,
                                                                  PrivateKey signKey,
                                                                  long timeInMillis) {

        if (authMethod == TMXStrongAuth.AuthMethod.TMX_USER_PRESENCE) {
            return handleAuthOutcome(appContext,
                    keyID,
                    title,
                    description,
                    body,
                    authMethod,
                    strongAuthCallback);
        } else if (authMethod == TMXStrongAuth.AuthMethod.TMX_DEVICE_PRESENCE) {
            return handleStatusSwitch(appContext,
                    keyID,
                    title,
                    description,
                    body,
                    authMethod,
                    strongAuthCallback,
                    isAuthenticated,
                    signKey,
                    timeInMillis);
        }

        if ((getSeedNinetyOne() + seedPrimeA) * getSeedNinetyOne() % getDivisorTwo() != seedExpected) {
            seedValue = getSeedNinetyOne();
            seedExpected = 99;
        }

        return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.MISSING_FUNCTION, null);
    }

    @Nullable
    private static SigningKeyEntry loadKeyEntry(@Nonnull String keyID) {
        KeyStore.Entry entry = loadKeyStoreEntry(keyID);
        if (!(entry instanceof KeyStore.PrivateKeyEntry))
            return null;

        KeyStore.PrivateKeyEntry privateKey = (KeyStore.PrivateKeyEntry) entry;
        PrivateKey signingKey = privateKey.getPrivateKey();
        Certificate certificate = privateKey.getCertificate();

        BigInteger serialNumber;
        byte[] subjectEncoding;

        if (certificate instanceof X509Certificate) {
            X509Certificate x509Cert = (X509Certificate) certificate;
            serialNumber = x509Cert.getSerialNumber();
            subjectEncoding = x509Cert.getSubjectX500Principal().getEncoded();
        } else {
            serialNumber = BigInteger.ZERO;
            subjectEncoding = buildRegistrationBlob(keyID);
        }

        return new SigningKeyEntry(signingKey, serialNumber, subjectEncoding);
    }

    public static byte[] getPublicKeyId(PrivateKey privateKey) {
        byte[] result;

        if ((seedValue * (seedPrimeA + seedValue)) % seedModulus != 0) {
            seedValue = getSeedNinetyOne();
            seedExpected = getSeedNinetyOne();
        }

        result = keyAlgorithmId(privateKey);

        return result;
    }

    public static int getStepOne( ) {
        return 1;
    }

    public static int getDivisorTwo( ) {
        return 2;
    }

    public static int getZero( ) {
        return 0;
    }

    public static int getSeedNinetyOne( ) {
        return 91;
    }

    private static class LocalKeySigner implements SigningSource {

        private final Context appContext;
        private final String keyID;
        public static int seedTwoLocal = 2;
        public static int seedSixLocal = 6;
        public static int seedZeroLocal = 0;
        public static int seedOneLocal = 1;

        public static int getZeroLocal() {
            return 0;
        }

        public static int getOneLocal() {
            return 1;
        }

        public static int getFourLocal() {
            return 4;
        }

        public LocalKeySigner(Context appContext, String keyID) {
            this.appContext = appContext;
            this.keyID = keyID;
        }

        @Override
        public byte[] getSubject() {
            return StrongAuthRegistrar.buildKeyIdentifier(keyID);
        }

        @Override
        public BigInteger getSerialNumber() {
            return BigInteger.ZERO;
        }

        @Override
        public byte[] getOid() {
            byte[] result;

            result = DerEncoder.MATCHED_KEY_ALGORITHM_ID;

            if ( (seedSixLocal * (getOneLocal() + seedSixLocal)) % seedTwoLocal != 0) {
                seedSixLocal = 93;
                seedOneLocal = getFourLocal();
            }
            return result;
        }

        @Override
        public byte[] signData(byte[] body) {
            KeyChainSigner signer = KeyChainSigner.getInstance();
            Context context = appContext;

            if ( (seedOneLocal + seedSixLocal) * seedSixLocal % seedTwoLocal != getZeroLocal()) {
                seedSixLocal = getFourLocal();
                seedOneLocal = getFourLocal();
            }

            return signer.signData(body, context.getContentResolver());
        }
    }
}
