/*
 * Supplies the Korean labels, tooltips, component property descriptions and property-setting error
 * messages as key/value rows that ListResourceBundle serves through getContents.
 */
package oracle.bali.inspector.resource;

import java.util.ListResourceBundle;

public class InspectorBundle_ko extends ListResourceBundle {
  /**
   * Returns the shared static array itself, not a copy; ListResourceBundle reads it on the first
   * lookup of a bundle instance and builds its key map from the rows.
   */
  public Object[][] getContents() {
    return contents;
  }

   /**
    * Each row is {key, text}, with the same keys as the sibling locale tables; in the error texts
    * {0} holds the property, {1} the value and the last slot the reason.
    */
   static final Object[][] contents = {
       {"DESCRIPTION_ENABLED", "사용자가 이 구성 요소와 상호 작용할 수 있는 경우 True입니다."}, 
       {"HELP", "도움말(&H)"},
       {"DESCRIPTION_TEXT", "이 구성 요소에 표시된 텍스트입니다."},
       {"DESCRIPTION_FONT", "이 구성 요소의 텍스트 표시에 사용되는 글꼴입니다."},
       {"CANCEL", "취소"},
       {"OK", "확인"},
       {"DESCRIPTION_FOREGROUND", "이 구성 요소의 객체 색상으로 사용되는 색상입니다."},
       {"FIND_NEXT", "다음 찾기"},
       {"LONG_ERROR", "{0} 속성을 {1} 값으로 설정하려고 시도하는 중 오류가 발생했습니다."},
       {"VISUAL", "화면 표시"},
       {"LONG_ERROR_REASON", "다음으로 인해 {0} 속성을 값 {1}(으)로 설정하려고 시도하는 중 오류가 발생했습니다.\n {2}"},
       {"PIN", "고정됨"},
       {"PROPERTIES", "속성(&P)"},
       {"GENERAL", "일반 사항"},
       {"FONT_EDITOR_STRING", "Abcdefghijklmnopqratuvwxyz"},
       {"SHORT_ERROR", "{0} 속성 설정을 시도하는 중 오류가 발생했습니다."},
       {"SORTED", "정렬됨"},
       {"UNPIN", "고정 해제됨"},
       {"MULTIPLE", "복수"},
       {"DESCRIPTION_NAME", "이 구성 요소를 식별할 수 있는 이름입니다."},
       {"DESCRIPTION_BACKGROUND", "이 구성 요소의 배경색으로 사용되는 색상입니다."},
       {"FIND_PREVIOUS", "이전 찾기"},
       {"UNION", "합집합"},
       {"DESCRIPTION_VISIBLE", "이 구성 요소가 상위 컨테이너에 표시되는 경우 True입니다."},
       {"ADVANCED_EDITOR_TOOLTIP", "편집"},
       {"MULTIPLE_SELECTION", "여러 속성이 선택됨"},
       {"INTERSECTION", "교집합"},
       {"FIND_LABEL", "찾기(&F):"},
       {"FIND", "찾기"},
       {"TEAROFF_EDITOR_TOOLTIP", "이동 편집기 표시"},
       {"SHORT_ERROR_REASON", "다음으로 인해 {0} 속성을 설정하려고 시도하는 중 오류가 발생했습니다.\n {1}"},
       {"CATEGORIZED", "범주화됨"}       
  };
}
