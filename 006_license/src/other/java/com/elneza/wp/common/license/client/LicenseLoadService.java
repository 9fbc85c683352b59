/*
 * Reads a license file, cuts off a salt-and-IV header and an 8-character length trailer, and
 * AES-decrypts the rest into JSON with sign and context fields. It then RSA-decodes the context
 * with a keystore public key and checks the Base64 signature over it with SIGNING_ALGORITHM. The
 * AES password is stored RSA-encoded in LicenseConfigSetting, so each Load reads the configuration
 * and builds the public key twice. The verification result is returned rather than thrown.
 */
package com.elneza.wp.common.license.client;

import static com.elneza.wp.common.license.contant.ConfigureEncryptAndDecryptContant.RECEIVER_KEY_STORE;
import static com.elneza.wp.common.license.contant.ConfigureEncryptAndDecryptContant.RECEIVE_RALIAS;
import static com.elneza.wp.common.license.contant.ConfigureEncryptAndDecryptContant.SIGNING_ALGORITHM;
import static com.elneza.wp.common.license.contant.ConfigureEncryptAndDecryptContant.STORETYPE;

import com.elneza.wp.common.core.utils.AesUtils;
import com.elneza.wp.common.core.utils.JsonUtils;
import com.elneza.wp.common.license.config.LicenseConfigSetting;
import com.elneza.wp.common.license.entity.ClientLicenseDao;
import com.elneza.wp.common.license.entity.LicenseFileContext;
import com.elneza.wp.common.license.service.LicenseFileService;
import com.elneza.wp.common.license.service.SignLicenseService;
import com.elneza.wp.common.license.service.ipml.ASEEncryptionService;
import com.elneza.wp.common.license.service.ipml.RASEncryptionService;

import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.util.Base64;
import java.util.Objects;

import javax.crypto.spec.IvParameterSpec;

import org.springframework.stereotype.Service;

@Service
public class LicenseLoadService {

    public ClientLicenseDao Load(String filePath) throws Exception {
        // 读取文件
        String readFileContext = LicenseFileService.readFile(filePath);

        //密钥的长度 并获取它的向量
        String keyLengthString = readFileContext.substring(readFileContext.length() - 4);
        // The file ends with two 4-digit decimal fields: characters -8 to -4 hold the IV hex
        // length, and the last four hold the total header length. A file shorter than 8
        // characters, or non-digit fields, makes substring or parseInt throw.
        String byteLengthString = readFileContext.substring(readFileContext.length() - 8, readFileContext.length() - 4);
        int length = Integer.parseInt(keyLengthString);
        int byteLen = Integer.parseInt(byteLengthString);
        // For example, the trailer 00320064 gives byteLen 32 and length 64. So saltLen is 32, the
        // salt is characters 0–31, and the IV hex is characters 32–63, which decodes to 16 bytes.
        int saltLen = length - byteLen;
        String saltString = readFileContext.substring(0, saltLen);
        String byteString = readFileContext.substring(saltLen, length);
        System.out.println("============= byteString = " + byteString);

        // The ciphertext sits between the header and the trailer: it starts at index length and
        // stops 8 characters before the end.
        String realContext = readFileContext.substring(length, readFileContext.length() - 8);

        byte[] bytes = hexStringToByteArray(byteString);
        IvParameterSpec ivParameterSpec = new IvParameterSpec(bytes);
        // ASE解密，获取到授权信息和签名信息
        String afterAseDecodeContext = decodeByAse(realContext, ivParameterSpec, saltString);

        // 授权文件反序列化
        LicenseFileContext rawLicenseContext = JsonUtils.parseJsonObject(afterAseDecodeContext, LicenseFileContext.class);

        assert rawLicenseContext != null;
        // 签名数据Base64解码
        byte[] signBytes = decodeBase64(rawLicenseContext.getSign());

        // 拿到密钥
        PublicKey publicKey = getPublicKey();

        // 获取RSA加密服务
        RASEncryptionService rasEncryptionService = new RASEncryptionService(publicKey);

        // 解密授权信息
        String contextFromFile = rasEncryptionService.decode(rawLicenseContext.getContext());
        // 将已签署的数据转换为字节数组
        byte[] contextBytes = contextFromFile.getBytes(StandardCharsets.UTF_8);

        // 用公钥和算法验证签名数据
        boolean isCorrect = SignLicenseService.verify(contextBytes,
                SIGNING_ALGORITHM, publicKey, signBytes);

        // 将结果设置给返回对象
        ClientLicenseDao dao = new ClientLicenseDao();
        // The decoded content is stored even when isCorrect is false, so the caller decides
        // whether to reject it.
        dao.setVerifyResult(isCorrect);
        dao.setLicenseContext(contextFromFile);

        return dao;
    }

    /**
     * Turns each pair of hex digits into one byte, high digit first: "a1" gives (10<<4)+1 = 161,
     * stored as byte -95. An odd-length input throws at charAt(i + 1).
     */
    private static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * 解密原信息.
     *
     * @param context 密文
     * @return 解密后的信息
     * @throws Exception 解密失败抛出异常
     */
    private String decodeByAse(String context, IvParameterSpec ivParameterSpec, String salt) throws Exception {
        // 获取ASE解密密码
        String asePassword = getAesPassword();
        // 用ASE解密
        ASEEncryptionService aseEncryptionService = new ASEEncryptionService(ivParameterSpec, asePassword, salt);
        return aseEncryptionService.decode(context);
    }

    /**
     * Base64解码.
     *
     * @param base64Str 未解码数据.
     * @return 解码后的信息
     * @throws Exception 解码失败
     */
    public byte[] decodeBase64(String base64Str) throws Exception {
        Base64.Decoder decoder = Base64.getDecoder();
        return decoder.decode(base64Str);
    }

    /**
     * 获取AES加密回话密匙.
     *
     * @return AES的密码
     * @throws Exception 发生错误抛出异常
     */
    private String getAesPassword() throws Exception {
        // The configured aesPassword is RSA-encoded, and decoding it with the keystore public key
        // gives the password the ASE service uses with the file's salt and IV.
        LicenseConfigSetting licenseConfigSetting = LicenseConfigSetting.get();
        String aesPassword = licenseConfigSetting.aesPassword;
        // 获取RSA解密服务
        RASEncryptionService rasEncryptionService = new RASEncryptionService(getPublicKey());
        // RSA解密AES密码
        return rasEncryptionService.decode(aesPassword);
    }

    /**
     * 返回证书公钥.
     *
     * @return 证书公钥
     */
    private PublicKey getPublicKey() throws Exception {
        LicenseConfigSetting licenseConfigSetting = LicenseConfigSetting.get();
        String caPassword = "";
        // If the config lookup returns null, the AesUtils step is skipped and the keystore opens
        // with the initial password.
        if (Objects.nonNull(licenseConfigSetting)) {
            caPassword = AesUtils.decrypt(licenseConfigSetting.caPassword);
        }
        assert caPassword != null;
        char[] CA_PASSWORD = caPassword.toCharArray();
        // The keystore name, type and alias come from constants. The same key serves both RSA
        // decoding and signature verification.
        return SignLicenseService.getPublicKey(RECEIVER_KEY_STORE, CA_PASSWORD, STORETYPE, RECEIVE_RALIAS);
    }

}
