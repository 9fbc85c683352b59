/*
 * Reads a license file and splits it into salt, IV and ciphertext, using numbers stored at its
 * end. It AES-decrypts the ciphertext into JSON, then RSA-decrypts the inner context with a public
 * key from a keystore and checks its SHA256withRSA signature. The AES password is itself stored
 * RSA-encrypted in LicenseConfigSetting and is decrypted with the same public key. The result
 * carries the context text and the verification flag, and rejection is left to the caller.
 */
package com.elneza.wp.common.license.client;

import com.elneza.wp.common.core.utils.JsonUtils;
import com.elneza.wp.common.core.utils.AesUtils;
import com.elneza.wp.common.license.entity.ClientLicenseDao;
import com.elneza.wp.common.license.entity.LicenseFileContext;
import com.elneza.wp.common.license.config.LicenseConfigSetting;
import com.elneza.wp.common.license.service.CryptoUtil;
import com.elneza.wp.common.license.service.LicenseFileUtil;
import com.elneza.wp.common.license.service.ipml.ASEEncryptionService;
import com.elneza.wp.common.license.service.ipml.RASEncryptionService;

import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.util.Base64;
import java.util.Objects;

import javax.crypto.spec.IvParameterSpec;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Service
@Slf4j
public class LicenseLoadService {

    /**
     * 读取并解析Lic File
     *
     * @param path lic 文件路径
     * @return 载息内容
     */
    public ClientLicenseDao parseLicenseFile(String path) throws Exception {
        String licenseString = LicenseFileUtil.readLicenseFile(path);
        // The last 4 chars give the end index of the IV hex and the 4 before them give its length.
        // The salt comes before the IV, and the ciphertext follows it up to the trailing 8 chars.
        // Example: a tail of 00320100 gives sig 100 and length 32, so sai is 68. The salt is chars
        // 0..67, the IV hex is chars 68..99 (16 bytes), and the ciphertext runs from 100 to length
        // minus 8. A tail that is not digits throws NumberFormatException.
        String intString = licenseString.substring(licenseString.length()-4);
        String sa = licenseString.substring(licenseString.length()-8,licenseString.length()-4);
        int sig = Integer.parseInt(intString);
        int sai = sig - Integer.parseInt(sa);
        String salt = licenseString.substring(0, sai);
        String byteString = licenseString.substring(sai, sig);
        log.debug("============= byteString = {}", byteString);
        String textString = licenseString.substring(sig,licenseString.length()-8);
        byte[] b = hexToBytes(byteString);


        IvParameterSpec iv = new IvParameterSpec(b);
        String context = decrypt(textString, iv, salt);

        LicenseFileContext result = JsonUtils.parseJsonObject(context,LicenseFileContext.class);
        // Assertions run only with -ea; without it, a null parse result fails at getSign.
        assert result != null;
        byte[] signData = base64Decode(result.getSign());
        PublicKey publicKey = getPublicKey();
        RASEncryptionService encryptionService = new RASEncryptionService(publicKey);
        String contextData = encryptionService.decrypt(result.getContext());
        // The signature is checked over the UTF-8 bytes of the decrypted context, not over its
        // encrypted form.
        boolean verifyResult  =   CryptoUtil.verifySignature(contextData.getBytes(StandardCharsets.UTF_8), "SHA256withRSA", publicKey, signData);
        ClientLicenseDao r = new ClientLicenseDao();
        // A failed signature is reported in the result; LicenseClientService rejects it.
        r.setVerifyResult(verifyResult);
        r.setLicenseContext(contextData);
        return r;
    }
    //将十六进制字符串转换成字节数组
    private static byte[] hexToBytes(String hexString) {
        // Two hex digits make one byte, so "0aff" gives {0x0a, (byte)0xff}. An odd length makes
        // charAt read past the end and throw.
        byte[] bytes = new byte[hexString.length() / 2];

        for(int i = 0; i < hexString.length(); i += 2) {
            int b = Character.digit(hexString.charAt(i), 16) << 4;
            b += Character.digit(hexString.charAt(i + 1), 16);
            bytes[i / 2] = (byte)b;
        }

        return bytes;
    }


    private String decrypt(String context, IvParameterSpec iv, String salt) throws Exception {
        String password = getAesPassword();
        ASEEncryptionService aes = new ASEEncryptionService(iv, password, salt);
        return aes.decrypt(context);
    }

    public byte[] base64Decode(String signData) {
        return Base64.getDecoder().decode(signData);
    }

    private String getAesPassword() throws Exception {

        LicenseConfigSetting config = LicenseConfigSetting.get();
        String encryptPassword = config.aesPassword;
        // The password in the resource is Base64 RSA data, which the public key turns into plain
        // text.
        return new RASEncryptionService(getPublicKey()).decrypt(encryptPassword);
    }

    private PublicKey getPublicKey() throws Exception {
        LicenseConfigSetting config = LicenseConfigSetting.get();
        String caPassword = "";
        //读取ca 库文件密码
        if(Objects.nonNull(config)){
            // The keystore password is kept AES-encrypted in the ca.key resource.
            caPassword = AesUtils.decrypt(config.caPassword);
        }
        assert caPassword != null;
        //加载公钥
        return CryptoUtil.loadPublicKey("receiver_keystore.jks", caPassword.toCharArray(), "JKS", "receiverKeyPair");
    }
}
