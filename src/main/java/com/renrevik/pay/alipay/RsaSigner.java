/*
 * Signs text with SHA1withRSA. The private key string goes through Base64.decode into PKCS#8 key
 * bytes, the UTF-8 bytes of content are signed, and the signature is returned Base64-encoded.
 */
package com.renrevik.pay.alipay;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public final class RsaSigner {

	public static String sign(String content, String privateKey) {
		String rsaSign = null;
		try {
			PKCS8EncodedKeySpec priPKCS8 	= new PKCS8EncodedKeySpec( Base64.decode(privateKey) ); 
			KeyFactory keyf 				= KeyFactory.getInstance("RSA");
			PrivateKey priKey 				= keyf.generatePrivate(priPKCS8);

			Signature signature = Signature
					.getInstance("SHA1WithRSA");

			signature.initSign(priKey);
			signature.update( content.getBytes("UTF-8") );

			byte[] signed = signature.sign(); 

			rsaSign = Base64.encode(signed);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rsaSign;
	}
}
