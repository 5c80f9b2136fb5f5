/*
 * Maps numeric error codes returned when adding a card to Android string resource IDs, for showing
 * a localized message.
 */
package com.mivitra.taxi.client.core.payment;

import com.mivitra.taxi.R;

public class ErrorCode {

    /**
     * Returns a resource ID, not text, so it must be resolved through a Context. For example,
     * getErrorAddCard(436) yields card_error_436, and 500 matches no case and keeps the default.
     */
    public static int getErrorAddCard(int errorCode) {
        // This default covers every unlisted code, including zero and negative values. Note that
        // 91723 itself has no case and reaches this resource only through the default.
        int resId = R.string.error_credit_code_91723;
        switch(errorCode) {
            case 415:
                resId = R.string.error_415;
                break;
            case 436:
                resId = R.string.card_error_436;
                break;
            case 438:
                resId = R.string.error_438;
                break;
            case 439:
                resId = R.string.error_439;
                break;
            case 441:
                resId = R.string.error_441;
                break;
            case 442:
                resId = R.string.error_442;
                break;
            case 443:
                resId = R.string.error_443;
                break;
            case 445:
                resId = R.string.error_445;
                break;
            case 446:
                resId = R.string.error_446;
                break;
            case 447:
                resId = R.string.error_447;
                break;
            case 448:
                resId = R.string.card_error_448;
                break;
            case 2000:
                resId = R.string.error_credit_code_2000;
                break;
            // Code 2004 reuses the 81710 resource, so both codes show the same message.
            case 2004:
                resId = R.string.error_credit_code_81710;
                break;
            case 81703:
                resId = R.string.error_credit_code_81703;
                break;
            case 81706:
                resId = R.string.error_credit_code_81706;
                break;
            case 81707:
                resId = R.string.error_credit_code_81707;
                break;
            case 81709:
                resId = R.string.error_credit_code_81709;
                break;
            case 81710:
                resId = R.string.error_credit_code_81710;
                break;
            case 81714:
                resId = R.string.error_credit_code_81714;
                break;
            case 81715:
                resId = R.string.error_credit_code_81715;
                break;
            case 81716:
                resId = R.string.error_credit_code_81716;
                break;
            case 81717:
                resId = R.string.error_credit_code_81717;
                break;
            case 81718:
                resId = R.string.error_credit_code_81718;
                break;
            case 81723:
                resId = R.string.error_credit_code_81723;
                break;
            case 81809:
                resId = R.string.error_credit_code_81809;
                break;
            case 81813:
                resId = R.string.error_credit_code_81813;
                break;
            case 91722:
                resId = R.string.error_credit_code_91722;
                break;
            case 91730:
                resId = R.string.error_credit_code_91730;
                break;
            case 91734:
                resId = R.string.error_credit_code_91734;
                break;
            case 91738:
                resId = R.string.error_credit_code_91738;
                break;
            case 91745:
                resId = R.string.error_credit_code_91745;
                break;
            case 91826:
                resId = R.string.error_credit_code_91826;
                break;
        }
        return resId;
    }
}
