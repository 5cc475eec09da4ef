/*
 * Wires the messages screens: inject builds a new MessagesInteractorImpl and a
 * MessagesPresenterImpl around it, and hands the presenter to MessagesActivity or PMActivity
 * through provide. Any other activity gets nothing, and each call creates fresh instances.
 */
package com.welvirex.app.messages

import android.app.Activity
import com.welvirex.app.forum.PMActivity

class MessagesDependencies {
    companion object {

        fun inject(activity: Activity) {
            if (activity is MessagesActivity) {

                val messagesInteractor: MessagesInteractor = MessagesInteractorImpl()
                val messagesPresenter: MessagesPresenter = MessagesPresenterImpl(
                    messagesInteractor
                )
                activity.provide(messagesPresenter)
            }

            if (activity is PMActivity) {

                val messagesInteractor: MessagesInteractor = MessagesInteractorImpl()
                val messagesPresenter: MessagesPresenter = MessagesPresenterImpl(
                    messagesInteractor
                )
                activity.provide(messagesPresenter)
            }
        }
    }
}
