package app.reward.tasks

import a.a.k.w
import com.free.robux.free.robuxminer.MainActivity
import com.free.robux.free.robuxminer.R
import kotlin.jvm.internal.Ref

class RewardClaimCallback(
    private val owner: ClaimRewardTask,
    private val body: String,
    private val claimed: Ref.BooleanRef,
) : (MainActivity) -> Unit {

    override fun invoke(mainActivity: MainActivity) {

        // Success is detected only by the quoted "succ" token appearing anywhere in the body, and
        // claimed is set only in that case.
        if (body.contains("\"succ\""))
        {
            w.b(owner.activity, R.string.rewarded)
            claimed.element = true

        }
        else
        {
            w.b(owner.activity, R.string.connectionerror)
        }

    }
}
