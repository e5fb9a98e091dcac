/*
 * Holds the inspector's Japanese strings for ja locales as key and value rows that
 * ListResourceBundle loads into its lookup map on first access. The keys and their order match the
 * other locale bundles.
 */
package oracle.bali.inspector.resource;

import java.util.ListResourceBundle;

public class InspectorBundle_ja extends ListResourceBundle
{
  public Object[][] getContents()
  {
    // Returns the static table directly.
    return contents;
  }

  /**
   * Japanese word order moves the arguments within the sentence, for example the reason preamble
   * comes before {0} in LONG_ERROR_REASON while {2} stays last. MessageFormat fills each slot by
   * its number, not its position, so callers pass the same arguments in the same order for every
   * locale.
   */
  static final Object[][] contents =
  {
    {
      "DESCRIPTION_ENABLED",
      "ユーザーがこのコンポーネントと対話できる場合は真です。"
    },
    { "HELP", "ヘルプ(&H)" },
    {
      "DESCRIPTION_TEXT",
      "このコンポーネントに表示されるテキスト。"
    },
    {
      "DESCRIPTION_FONT",
      "このコンポーネントのテキストに使用されるフォント。"
    },
    { "CANCEL", "取消" },
    { "OK", "OK" },
    {
      "DESCRIPTION_FOREGROUND",
      "このコンポーネントのオブジェクトに使用される色。"
    },
    { "FIND_NEXT", "次を検索" },
    { "LONG_ERROR",
      "プロパティ{0}を値{1}に設定中にエラーが発生しました。" },
    { "VISUAL", "ビジュアル" },
    { "LONG_ERROR_REASON",
      "次の理由によりプロパティ{0}を値{1}に設定中にエラーが発生しました:\n {2}" },
    { "PIN", "確保" },
    { "PROPERTIES", "プロパティ(&P)" },
    { "GENERAL", "一般" },
    { "FONT_EDITOR_STRING", "Abcdefghijklmnopqratuvwxyz" },
    { "SHORT_ERROR",
      "プロパティ{0}の設定を試行中にエラーが発生しました。" },
    { "SORTED", "ソート" },
    { "UNPIN", "確保解除" },
    { "MULTIPLE", "複数" },
    {
      "DESCRIPTION_NAME",
      "このコンポーネントを識別する名前。"
    },
    {
      "DESCRIPTION_BACKGROUND",
      "このコンポーネントの背景に使用される色。"
    },
    { "FIND_PREVIOUS", "前を検索" },
    { "UNION", "UNION" },
    {
      "DESCRIPTION_VISIBLE",
      "このコンポーネントが親コンテナに表示される場合は真です。"
    },
    { "ADVANCED_EDITOR_TOOLTIP", "編集" },
    {
      "MULTIPLE_SELECTION",
      "複数のプロパティが選択されました"
    },
    { "INTERSECTION", "共通部分" },
    { "FIND_LABEL", "検索(&F):" },
    { "FIND", "検索" },
    { "TEAROFF_EDITOR_TOOLTIP", "ティアオフ・エディタの表示" },
    { "SHORT_ERROR_REASON",
      "次の理由によりプロパティ{0}の設定を試行中にエラーが発生しました:\n {1}" },
    { "CATEGORIZED", "カテゴリ分け" },
  };
}
