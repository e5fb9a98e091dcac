/*
 * Supplies the Japanese texts for the NAS error messages as a ListResourceBundle, so that a
 * ResourceBundle lookup for a Japanese locale resolves to this class through its _ja suffix. Each
 * entry pairs a lookup key with a message that starts with its NAS number. Most keys are camelCase
 * identifiers, but NAS-00068 to NAS-00072 use the error code itself as the key. Callers never
 * touch the table directly: the bundle machinery calls getContents, indexes the pairs by key, and
 * getString or getObject then return the text for one key. The only shared state is the static
 * contents table, which is never written after class initialisation.
 */
package oracle.wh.resource.nas;

import java.util.ListResourceBundle;

/**
 * A class that has all the NAS error messages in Japanese.
 */
public class NameAddrExceptions_ja  extends ListResourceBundle
{
   /**
    * ListResourceBundle calls this lazily on the first lookup and builds its key index from the
    * result. A key missing from this table is then looked up in the parent bundle, and if no
    * bundle has it, getString throws MissingResourceException. Every key and value must be
    * non-null, or building the index fails with a NullPointerException.
    */
   public Object[][] getContents()
   {
      // Hands back the shared static array itself rather than a copy, so any caller that writes
      // into it changes the messages for every later lookup through this class.
      return contents;
   }
   
   static final Object[][] contents =
   {
        {"roleErr", "NAS-00061: ロール{0}の設定エラー: {1}"},
        {"NASHomeNotFound", "NAS-00009: Name and Addressサーバーが、指定したホーム・パス{0}が存在しないために起動できませんでした。"},
        {"unknownHost", "NAS-00006: Name and Addressサーバーのホスト{0}が見つかりませんでした。"},
        {"invalidCompInstance", "NAS-00050: コンポーネント{1}に指定した出力コンポーネント・インスタンス{0}が無効です。"},
        {"NAInitErr", "NAS-00003: Name and Addressサーバーの初期化エラー: {0}。スタック・トレースと再現方法の詳細をオラクル社カスタマ・サポート・センターにお伝えください。"},
        {"sktClientInit", "NAS-00013: クライアント接続初期化中にソケット・エラーが発生しました。スタック・トレースと再現方法の詳細をオラクル社カスタマ・サポート・センターにお伝えください。"},
        {"invalidClientThreads", "NAS-00030: クライアント・スレッドの数に指定した{0}が無効です。1\u301c300の整数を指定してください。"},
        {"invalidCompID", "NAS-00048: 出力コンポーネントID、{0}が無効です。"},
        {"nullNASHome", "NAS-00008: Name and Addressサーバーが、ホーム・パスを指定していないために起動できませんでした。"},
        {"svcProviderInstantiation", "NAS-00037: サービス・プロバイダ・クラスのオブジェクト作成中に、インスタンス化例外が検出されました。"},
        {"IOreadExcepPropfile", "NAS-00053: Name and Addressサーバーのプロパティ・ファイル{0}の読取り中のI/O例外: {1}。スタック・トレースと再現方法の詳細をオラクル社カスタマ・サポート・センターにお伝えください。"},
        {"svrProcessReq", "NAS-00063: 解析リクエストの処理例外: {0}。スタック・トレースと再現方法の詳細をオラクル社カスタマ・サポート・センターに連絡してください。"},
        {"IOwriteExcep", "NAS-00054: {0}書込み中のI/O例外: {1}"},
        {"propertiesNotFound", "NAS-00028: プロパティ・ファイル{0}が見つかりませんでした。このファイルがないとサーバーを起動できません。"},
        {"svrConn", "NAS-00012: {0}:{1}でName and Addressサーバーへのソケット接続を確立できません。"},
        {"clientInternalReqIOErr", "NAS-00022: サーバーへの解析リクエスト送信送信中の内部エラー: {0}。スタック・トレースと再現方法の詳細をオラクル社カスタマ・サポート・センターにお伝えください。"},
        {"clientBadExit", "NAS-00005: クライアントが接続を閉じずに終了した可能性があります"},
        {"svrConnObjStream", "NAS-00033: Name and Addressサーバーへのクライアント接続に、入出力データ・ストリームを作成できませんでした。再現方法の詳細をオラクル社カスタマ・サポート・センターにお伝えください。"},
        {"vendorErr", "NAS-00002: Name and Addressのサービス・プロバイダ・エラー: {0}"},
        {"svrNoStatus", "NAS-00011: Name and Addressサーバーが起動せず、ステータス・ファイルが書き込まれませんでした。"},
        {"SvrStatFNF", "NAS-00027: サーバーのステータス・ファイルが見つかりませんでした。サーバーが実行されていないか、NASのホーム・パスが不適切です。"},
        {"sktIO", "NAS-00018: クライアント{1}への接続{0}でソケットI/Oエラーが発生しました。スタック・トレースと再現方法の詳細をオラクル社カスタマ・サポート・センターにお伝えください。"},
        {"clientInternalOptIOErr", "NAS-00020: 内部エラー: サーバーにオプションを送信できません: {0}。スタック・トレースと再現方法の詳細をオラクル社カスタマ・サポート・センターにお伝えください。"},
        {"lowSocketTO", "NAS-00023: {0}に指定したソケット・タイムアウトの値が低すぎます - 60秒にリセットしています。"},
        {"compInstSvr", "NAS-00051: グループ{2}のコンポーネント{1}に指定した出力コンポーネント・インスタンス{0}が無効です。"},
        {"tooManyGroups", "NAS-00042: このセッションで作成したName and Addressグループが多すぎます。グループはこれ以上使用できません。"},
        {"invalidDualAddrOption", "NAS-00044: 二重アドレス割当オプション{0}が無効です。"},
        {"clientSktErr", "NAS-00056: クライアントのソケットとスレッドを新規作成中にエラーが発生しました。スタック・トレースと再現方法の詳細をオラクル社カスタマ・サポート・センターにお伝えください。"},
        {"streamCorrupted", "NAS-00040: クライアント{1}への接続{0}にデータ・ストリーム破損エラーが発生しました"},
        {"svrSktBind", "NAS-00025: 指定したポート{0}は、別のプロセスですでに使用中です。別のポートを指定してください。"},
        {"sktError", "NAS-00015: クライアント{1}への接続{0}にデータ・ソケット・エラーが発生しました。 {2}"},
        {"invalidSocketTO", "NAS-00024: {0}に指定したソケット・タイムアウトの値が無効です。60より大きい数字を指定してください。"},
        {"sktTO", "NAS-00016: クライアント{1}への接続{0}で、データ・ソケットがタイム・アウトしました"},
        {"traceWriteErr",  "NAS-00055: トレース・ファイルの書込みエラー"},
        {"linkError", "NAS-00004: サービス・プロバイダのライブラリへのリンク・エラー。パスが不適切かライブラリが見つからないと思われます。"},
        {"sktEOF", "NAS-00017: クライアント{1}への接続{0}で、ソケット・ファイル終了エラーが発生しました"},
        {"svcProviderClassNotSpecified", "NAS-00031: 環境変数NAME_ADDR_SVC_CLASSまたはプロパティNAME_ADDR_SVC_CLASSで指定されたサービス・プロバイダ・クラスは設定されていません。"},
        {"traceCharSetErr", "NAS-00074: トレース・キャラクタ・セット・プロパティ{0}が無効です。システムのデフォルトのキャラクタ・セットが使用されます。"},
        {"svcProviderIllegalAccess", "NAS-00036: サービス・プロバイダ・クラスのオブジェクト作成中に、無効なアクセス例外が検出されました。"},
        {"shutdownException", "NAS-00067: シャットダウン中に例外が発生しました: {0}。スタック・トレースと再現方法の詳細をオラクル社カスタマ・サポート・センターにお伝えください。"},
        {"invalidTraceLevel", "NAS-00029: 指定したトレース・レベル{0}が無効です。トレースを無効にする場合は0、有効にする場合は1を指定してください。"},
        {"clientRequestIO", "NAS-00021:サーバーへの解析リクエスト送信中のI/Oエラー: {0}"},
        {"svcProviderCreate", "NAS-00038: サービス・プロバイダのオブジェクト作成中に例外が検出されました: {0}"},
        {"clientReqNoComm", "NAS-00064: 解析リクエストを処理できません。サーバーとの通信が初期化されていません。"},
        {"SvrStatFailed", "NAS-00026: サーバーは実行されていません。起動の失敗がログに表示されます。"},
        {"invalidClass", "NAS-00060: メッセージ・クライアントの不一致エラーが発生しました。クライアント{1}への接続{0}から受信したメッセージが、異なるバージョンの可能性があります。再現方法の詳細をオラクル社カスタマ・サポート・センターにお伝えください。"},
        {"propertiesErr", "NAS-00058: プロパティ設定中に内部エラーが検出されました: {0}。スタック・トレースと再現方法の詳細をオラクル社カスタマ・サポート・センターにお伝えください。"},
        {"sessionConnInvalid", "NAS-00057: Name and Addressサーバーへのセッション接続はすでに閉じ、もう有功ではなくなっています。スタック・トレースと再現方法の詳細をオラクル社カスタマ・サポート・センターにお伝えください。"},
        {"NAS-00072", "NAS-00072: Name and Addressサーバー起動は失敗したか、初期化がまだ完了していません。"},
        {"NAS-00071", "NAS-00071: サービス・プロバイダ・クラス作成エラー: {0}。"},
        {"NAS-00070", "NAS-00070: サービス・プロバイダ・クラス依存性解決エラー: {0}。"},
        {"shutdownIOErr", "NAS-00039: サーバー停止処理中のI/Oエラー: {0}。スタック・トレースと再現方法の詳細をオラクル社カスタマ・サポート・センターにお伝えください。"},
        {"sktTOClient", "NAS-00073: データ・ソケットがName and Addressサーバーからの結果読取りでタイムアウトしました。"},
        {"differentHost", "NAS-00007: Name and Addressサーバーが、別のホストにインストールされているため起動できませんでした。"},
        {"clientOptNoComm", "NAS-00065: サーバーにオプションを送信できません。通信が初期化されていません。"},
        {"invalidGroupTypeOption", "NAS-00046: Name and Addressのグループ・タイプ・オプション{0}が無効です。"},
        {"svrStartErr", "NAS-00032: Name and Addressサーバーを起動できませんでした。"},
        {"optionalData", "NAS-00059: クライアント{1}への接続{0}のソケットの書込み中に予期しないデータが検出されました"},
        {"NAS-00069", "NAS-00069: 次のName and Addressサービス・プロバイダCLASSPATH要素は存在しません: {0}。"},
        {"NAS-00068", "NAS-00068: Name and Addressサーバーの起動中にエラーが発生しました: {0}。再現方法の詳細をオラクル社カスタマ・サポート・センターにお伝えください。"},
        {"noCountriesInstalled", "NAS-00075: サービス・プロバイダの国インストール・リストが空です。サービス・プロバイダのインストールを確認してください。"},
        {"invalidRoleID", "NAS-00052:入力ロールID、{0}が無効です。"},
        {"invalidOption", "NAS-00043: 無効な処理オプションが指定されました。" },
        {"IOClientInit", "NAS-00014:クライアント接続の初期化中に I/Oエラーが発生しました。スタック・トレースと再現方法の詳細をオラクル社カスタマ・サポート・センターにお伝えください。"},
        {"groupTypeOptSvr", "NAS-00047: グループ{1}で、無効なグループ・タイプ・オプション{0}が受信されました。"},
        {"compIDSvr", "NAS-00049: グループ{1}で、無効な出力コンポーネントID、{0}が受信されました。"},
        {"svrSktOpen", "NAS-00041: サーバー・ソケットを開けませんでした: {0}。スタック・トレースと再現方法の詳細をオラクル社カスタマ・サポート・センターにお伝えください。"},
        {"serverConnEx", "NAS-00019: Name and Addressサーバーへの接続エラー: {0}。スタック・トレースと再現方法の詳細をオラクル社カスタマ・サポート・センターにお伝えください。"},
        {"noConnectInfo", "NAS-00010: NAS_CONNECTION表に接続情報が見つかりませんでした。"},
        {"invalidPort", "NAS-00066: 指定したポート{0}が無効です。1024より上のポート番号を選択してください。"},
        {"dualAddrOptSvr", "NAS-00045: グループ{1}で、無効な二重アドレス処理オプション{0}が受信されました。"},
        {"serverStatEx", "NAS-00034: サーバーのステータス・ファイル読取り中の内部エラー: {0}。スタック・トレースと再現方法の詳細をオラクル社カスタマ・サポート・センターにお伝えください。"},
        {"optErr", "NAS-00062: オプション{0}の設定エラー: {1}"},
        {"svcProviderInvalidClassSpec", "NAS-00035: 指定したサービス・プロバイダ・クラス{0}が見つかりませんでした。"}
   };
}
