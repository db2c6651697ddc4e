package app.store

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.common.DialogUtils
import app.common.ImageLoader
import app.common.PhoneNumbers
import app.prefs.SdkPrefs
import com.tnkfactory.ad.ServiceCallback
import com.tnkfactory.ad.TnkSession
import com.tnkfactory.ad.cpp.login.CommonLoginActivity
import com.tnkfactory.framework.vo.ValueObject
import com.tnkfactory.tnksoft.R
import java.text.DecimalFormat

class ItemDetailFragment : Fragment(R.layout.com_tnk_cpp_store_item_detail_layout), View.OnClickListener {

    @JvmField
    val logTag = "###" + this::class.java.simpleName + "###"
    private val phoneAuthRequestCode = 1
    private var phoneNum: String? = null
    lateinit var buyItemBtn: TextView
    private var imageLoader: ImageLoader? = null
    private var phoneNumInput: EditText? = null

    // ============================================================
    // Item
    // ============================================================
    val item: HashMap<String, Any> by lazy {
        requireArguments().getSerializable("vo_item") as HashMap<String, Any>
    }

    @JvmField
    var attachedContext: Context? = null

    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)
        attachedContext = ctx
    }

    override fun onDetach() {
        super.onDetach()
        attachedContext = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ctx = attachedContext ?: return

        // set imageloader
        imageLoader = ImageLoader(ctx)

        // init ui view
        val productImg: ImageView = view.findViewById(R.id.store_item_detail_product_info_img)
        val productNm: TextView = view.findViewById(R.id.store_item_detail_product_info_name_02)
        val productCorpNm: TextView = view.findViewById(R.id.store_item_detail_product_info_corp_name)
        val productCurCoin: TextView = view.findViewById(R.id.store_item_detail_product_info_current_coin)
        phoneNumInput = view.findViewById(R.id.store_item_detail_phone_num_input)
        buyItemBtn = view.findViewById(R.id.store_item_detail_item_buy_btn)
        val cancelBtn: TextView = view.findViewById(R.id.store_item_detail_item_cancel_btn)
        val productDesc: TextView = view.findViewById(R.id.store_item_detail_product_info_desc)

        // set ui listener
        buyItemBtn.setOnClickListener(this)
        cancelBtn.setOnClickListener(this)

        // set title bar ui
        val btnBackTnk: ImageView = view.findViewById(R.id.btn_back_tnk)
        btnBackTnk.visibility = View.VISIBLE
        btnBackTnk.setOnClickListener { activity?.onBackPressed() }

        // 전화번호 저장 확인 (설정 되어 있으면 input disabled 처리 후 값 표시)
        phoneNum = SdkPrefs.getTelNum(ctx.applicationContext)
        if (phoneNum.isNullOrEmpty()) {
            phoneNumInput!!.isEnabled = true
        } else {
            phoneNumInput!!.setText(PhoneNumbers.formatPhone(phoneNum!!))
            phoneNumInput!!.isEnabled = false
        }

        Log.d(logTag, "prdItem = $item")
        val prdCode = item["prd_cd"] as String?
        val updtDt = item["updt_dt"] as Long
        imageLoader!!.displayImage(productImg, prdCode, updtDt, 0)

        val pointAmount = item["pnt_amt"]
        val decimalFormat = try {
            DecimalFormat()
        } catch (ex: IllegalArgumentException) {
            null
        }
        val currentPoint = decimalFormat?.format(pointAmount) ?: pointAmount.toString()
        val pointPrice = "${currentPoint}포인트"
        val prdCorpNm = item["corp_nm"] as String?
        val prdNm = item["prd_nm"] as String?
        val prdDesc = item["prd_desc"] as String?
        productNm.text = prdNm
        productCorpNm.text = prdCorpNm
        productCurCoin.text = pointPrice
        productDesc.text = prdDesc
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.store_item_detail_item_buy_btn -> {
                // 전화번호가 이미 등록이 되어 있으면 비밀번호 입력 창 없이 바로 구매 진행
                if (phoneNum.isNullOrEmpty()) {
                    //아직 전화번호 등록이 되어있지 않다면 전화번호 등록화면으로 이동
                    val intent = Intent(getContext(), CommonLoginActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                } else {
                    DialogUtils.showConfirm(
                        attachedContext,
                        "구매하시겠습니까?",
                        null,
                        null,
                        true,
                        BuyClickListener(this),
                        NoOpClickListener.INSTANCE
                    )
                }
            }

            R.id.store_item_detail_item_cancel_btn ->
                // back to previous fragment
                activity?.onBackPressed()
        }
    }

    val purchaseCallback: ServiceCallback = object : ServiceCallback() {
        private var lastResult: ValueObject? = null

        override fun onReturn(context: Context, ret: Any) {
            Log.e(logTag, "구매 시작-=-=-=-=-=-=")
            try {
                buyItemBtn.isEnabled = true

                lastResult = ret as ValueObject?
                val resultCode = lastResult!!.getInt("ret_cd")
                var resultMessage = lastResult!!.getString("ret_msg")
                Log.d(logTag, "RET_CODE : $resultCode")
                Log.d(logTag, "RET_MSG : $resultMessage")

                if (resultCode == 0) {
                    Log.e(logTag, "구매성공 !!!!-=-=-=-=-=-=")
                    TnkSession.actionCompleted(attachedContext, "buy_product")
                    val currentAmountAll = lastResult!!.getInt("cur_pnt")
                    val totalAmountAll = lastResult!!.getInt("all_pnt")
                    SdkPrefs.saveCurrentAmountNew(attachedContext?.applicationContext, currentAmountAll)
                    SdkPrefs.saveCurrentAmountAll(attachedContext?.applicationContext, totalAmountAll)
                    if (TextUtils.isEmpty(resultMessage)) {
                        resultMessage = "결제가 정상적으로 이루어졌습니다."
                    }
                    DialogUtils.showInformWithListener(
                        attachedContext, resultMessage, false,
                        PurchaseResultClickListener(this@ItemDetailFragment, lastResult)
                    )
                } else {
                    Log.e(logTag, "구매실패 !!!!-=-=-=-=-=-=")
                    if (!TextUtils.isEmpty(resultMessage)) {
                        DialogUtils.showInformWithListener(activity, resultMessage, false, null)
                    } else {
                        val message = when (resultCode) {
                            121 -> getString(R.string.return_error_message_is_not_exist)
                            122 -> getString(R.string.return_error_message_no_point)
                            123 -> getString(R.string.return_error_message_purchase_fail)
                            124 -> getString(R.string.return_error_message_empty_product)
                            125 -> getString(R.string.return_error_message_already_purchase)
                            129 -> getString(R.string.return_error_message_purchase_fail)
                            130 -> getString(R.string.return_error_message_purchase_time_out)
                            131 -> getString(R.string.return_error_message_month_amount_over)
                            132 -> getString(R.string.return_error_message_day_amount_over)
                            133 -> getString(R.string.return_error_message_not_yet_one_days)
                            134 -> getString(R.string.return_error_message_day_amount_over)
                            135 -> getString(R.string.return_error_message_day_count_over)
                            136 -> getString(R.string.return_error_message_different_device)
                            137 -> getString(R.string.return_error_message_invalid_phone_number)
                            else -> getString(R.string.return_error_message_etc)
                        }
                        showMessage(message)
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        override fun onError(context: Context, t: Throwable) {
            super.onError(context, t)
            Log.e(logTag, t.toString())
            lastResult = null
            buyItemBtn.isEnabled = true
            DialogUtils.showInformWithListener(
                attachedContext, getString(R.string.return_error_message_purchase_fail), false, null
            )
        }
    }

    // 결제 오류 메시지 출력
    fun showMessage(message: String) {
        DialogUtils.showInformWithListener(activity, message, false, null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && attachedContext != null) {
            if (requestCode == phoneAuthRequestCode) {
                val receivedPhoneNum = data?.getStringExtra("tel_no")
                if (receivedPhoneNum != null && !receivedPhoneNum.startsWith("$$")) {
                    val normalizedPhoneNum = receivedPhoneNum.trim { it <= ' ' }.replace("\\-".toRegex(), "")
                    // 전화번호 인증 전화번호 저장
                    SdkPrefs.saveTelNum(attachedContext?.applicationContext, normalizedPhoneNum)
                    // 입력란에 세팅
                    phoneNumInput!!.setText(PhoneNumbers.formatPhone(normalizedPhoneNum))
                    Toast.makeText(attachedContext, "전화번호 인증이 완료되었습니다. 스토어 이용이 가능합니다.", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Log.e("onResume", "onResume start!!")
        phoneNum = SdkPrefs.getTelNum(attachedContext?.applicationContext)
        if (!phoneNum.isNullOrEmpty()) {
            phoneNumInput!!.setText(PhoneNumbers.formatPhone(phoneNum!!))
        }
    }

    companion object {
        /**
         * The product row travels as the "vo_item" argument that item reads.
         */
        @JvmStatic
        fun create(item: HashMap<String, Any>): ItemDetailFragment {
            val fragment = ItemDetailFragment()
            fragment.arguments = Bundle().apply { putSerializable("vo_item", item) }
            return fragment
        }
    }
}
