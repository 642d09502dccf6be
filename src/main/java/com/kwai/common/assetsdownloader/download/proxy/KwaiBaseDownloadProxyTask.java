/*
 * Abstract base type for download tasks, and the type that listeners receive.
 */
package com.kwai.common.assetsdownloader.download.proxy;

public abstract class KwaiBaseDownloadProxyTask implements IKwaiFileDownloadTaskProxy {
}
