/*
 * Presents an AliasStore as a certificate-only KeyStoreSpi, so every alias lookup, deletion and
 * insertion is passed on to one shared delegate. Key entries are not supported: engineGetKey and
 * engineGetCertificateChain return null, engineIsKeyEntry is false, and setting a key throws. The
 * store cannot be read from or written to a stream, so loading only works with a null stream and
 * storing always throws.
 */
package app.keystore;


import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;

/**
 * KeyStoreSpi wrapper
 */
public class AppKeyStore extends KeyStoreSpi {

	/**
	 * Backs every engine method; an alias counts as present only when the delegate reports a
	 * non-null creation date for it.
	 */
	public final AliasStore delegate = new AliasStore();

	@Override
	public Enumeration<String> engineAliases() {
		return Collections.enumeration(delegate.getAliases());
	}

	@Override
	public boolean engineContainsAlias(String alias) {
		// Presence is taken from the creation date, so an alias without a date reads as absent
		// here and in engineIsCertificateEntry.
		return delegate.getCreationDate(alias) != null;
	}

	@Override
	public void engineDeleteEntry(String alias) {
		delegate.deleteEntry(alias);
	}

	@Override
	public Certificate engineGetCertificate(String alias) {
		return delegate.getCertificate(alias);
	}

	@Override
	public Certificate[] engineGetCertificateChain(String alias) {
		return null;
	}

	@Override
	public String engineGetCertificateAlias(Certificate cert) {
		String alias = delegate.getAlias(cert);
		if (alias != null) {
			// Only a found alias gets the prefix, for example "abc" becomes "local:abc"; a null
			// from the delegate is returned as null.
			alias = "local:" + alias;
		}
		return alias;
	}

	@Override
	public Date engineGetCreationDate(String alias) {
		return delegate.getCreationDate(alias);
	}

	@Override
	public Key engineGetKey(String alias, char[] password) {
		return null;
	}

	@Override
	public boolean engineIsCertificateEntry(String alias) {
		// Every present alias is reported as a certificate entry because this store never holds
		// key entries.
		return engineContainsAlias(alias);
	}

	@Override
	public boolean engineIsKeyEntry(String alias) {
		return false;
	}

	@Override
	public void engineLoad(InputStream inputStream, char[] password) {
		// A null stream is accepted as a request for an empty store; any real stream is rejected.
		if (inputStream != null) {
			throw new UnsupportedOperationException();
		}
	}

	@Override
	public void engineSetCertificateEntry(String alias, Certificate cert)
			throws KeyStoreException {
		// The alias argument is ignored and the delegate alone decides where the certificate goes;
		// a false result from it becomes a KeyStoreException.
		if (!delegate.addCertificate(cert)) {
			throw new KeyStoreException();
		}
	}

	@Override
	public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void engineSetKeyEntry(String alias, Key key, char[] password,
								  Certificate[] chain) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int engineSize() {
		// The size is recounted from the delegate's alias collection on each call.
		return delegate.getAliases().size();
	}

	@Override
	public void engineStore(OutputStream stream, char[] password) {
		throw new UnsupportedOperationException();
	}

}
